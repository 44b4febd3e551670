/*
 * Checks DYWeixinHandle against a WeChat app registered in Robolectric's package manager: requests
 * leave as started Intents, and WeChat's answer arrives as extras on the Intent that launches the
 * app. The activity is launched carrying response code -2 with its text, and init passes that
 * response to native, where ShadowDYWeixinHandle.responses records it as "code text".
 * installWeChat decides whether WeChat exists and whether it accepts the request action. Sharing
 * starts an Intent only when it does, and nextRequest checks the action, package and scene of each
 * one sent.
 */
package com.game.dy.support.sns;

import static nativegame.ShadowDYWeixinHandle.responses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.game.guess.GuessActivity;
import com.tencent.mm.sdk.openapi.e;

import nativegame.ShadowDYWeixinHandle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The asset images/photo.png is 1600x1200.
 */
@RunWith(RobolectricTestRunner.class)
public class DYWeixinHandleTest {

	private Activity activity;

	@Before
	public void launchWithAResponse() {
		// Clearing before launch leaves the response passed on by init as the only recorded entry.
		ShadowDYWeixinHandle.reset();
		// The extras use e's own keys, because a response is read only when EXTRA_RESP_CODE is
		// present.
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), GuessActivity.class)
				.putExtra(e.EXTRA_RESP_CODE, -2).putExtra(e.EXTRA_RESP_TEXT, "user canceled");
		activity = Robolectric.buildActivity(GuessActivity.class, launch).setup().get();
		// init runs once the activity exists, and the response it passes on is the one carried by
		// this launch Intent.
		DYWeixinHandle.init();
	}

	/** Installs WeChat with a launcher activity and, when it takes requests, one for them. */
	private void installWeChat(boolean takesRequests) {
		PackageInfo info = new PackageInfo();
		info.packageName = e.WECHAT_PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = e.WECHAT_PACKAGE;
		shadowOf(activity.getPackageManager()).installPackage(info);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The launcher activity lets openWXApp obtain a launch Intent; without one, opening WeChat
		// starts nothing.
		addActivity("ui.LauncherUI", launcher);
		if (takesRequests) {
			// The request filter needs CATEGORY_DEFAULT, because resolving an implicit Intent only
			// matches activities that declare it, and that lookup decides isWXAppSupportApi.
			IntentFilter requests = new IntentFilter(e.ACTION_REQUEST);
			requests.addCategory(Intent.CATEGORY_DEFAULT);
			addActivity("ui.RequestUI", requests);
		}
	}

	private void addActivity(String name, IntentFilter filter) {
		ComponentName component = new ComponentName(e.WECHAT_PACKAGE, e.WECHAT_PACKAGE + "." + name);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	private Intent nextRequest() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(e.ACTION_REQUEST, intent.getAction());
		assertEquals(e.WECHAT_PACKAGE, intent.getPackage());
		// The default of 0 makes a missing scene extra fail the check, since every share here must
		// use scene 1.
		assertEquals(1, intent.getIntExtra(e.EXTRA_SCENE, 0));
		return intent;
	}

	private static int[] size(byte[] png) {
		// Decodes the PNG bytes carried in an extra, so the scaled size can be compared.
		Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
		return new int[] { image.getWidth(), image.getHeight() };
	}

	@Test
	public void initHandsTheLaunchResponseToNative() {
		assertEquals(Arrays.asList("-2 user canceled"), responses);
	}

	@Test
	public void nothingGoesOutWithoutWeChat() {
		assertFalse(DYWeixinHandle.isWXAppInstalled());
		DYWeixinHandle.openWXApp();
		DYWeixinHandle.shareText("hello");
		DYWeixinHandle.shareWebpage("t", "d", "", "http://localhost/");
		// Without WeChat nothing is started: no launch Intent exists, and requests are refused
		// when no activity accepts them.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void installedChecksAndOpening() {
		installWeChat(false);
		assertTrue(DYWeixinHandle.isWXAppInstalled());
		// WeChat is installed but has no request activity, so it counts as installed without
		// supporting the API.
		assertFalse(DYWeixinHandle.isWXAppSupportApi());
		installWeChat(true);
		assertTrue(DYWeixinHandle.isWXAppSupportApi());
		DYWeixinHandle.openWXApp();
		assertEquals(e.WECHAT_PACKAGE + ".ui.LauncherUI", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sharesTextAndWebPage() {
		installWeChat(true);
		DYWeixinHandle.shareText("I guessed it");
		Intent text = nextRequest();
		assertEquals("I guessed it", text.getStringExtra(e.EXTRA_TEXT));
		assertEquals("I guessed it", text.getStringExtra(e.EXTRA_DESCRIPTION));
		// The transaction id begins with the kind of share, here "text".
		assertTrue(text.getStringExtra(e.EXTRA_TRANSACTION).startsWith("text"));

		DYWeixinHandle.shareWebpage("Guess", "Play with me", "images/photo.png", "http://localhost/guess");
		Intent page = nextRequest();
		assertEquals("http://localhost/guess", page.getStringExtra(e.EXTRA_URL));
		assertEquals("Guess", page.getStringExtra(e.EXTRA_TITLE));
		// The 1600x1200 picture becomes a 320x240 thumbnail, a fifth of each side, which keeps the
		// 4:3 shape.
		assertTrue(Arrays.equals(new int[] { 320, 240 }, size(page.getByteArrayExtra(e.EXTRA_THUMB))));
	}

	@Test
	public void sharesImageFromAssetsAndFileScaled() throws Exception {
		installWeChat(true);
		// Copies the asset into app storage so the share can also be given a file path.
		File file = new File(activity.getFilesDir(), "thumb.png");
		InputStream in = activity.getAssets().open("images/photo.png");
		FileOutputStream out = new FileOutputStream(file);
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		out.close();
		in.close();

		DYWeixinHandle.shareMedia("Score", "100", file.getAbsolutePath(), "images/photo.png");
		Intent media = nextRequest();
		assertTrue(media.getStringExtra(e.EXTRA_TRANSACTION).startsWith("media"));
		// From the same 1600x1200 picture, the image arrives halved to 800x600, while the
		// thumbnail is cut to a fifth, 320x240.
		assertTrue(Arrays.equals(new int[] { 800, 600 }, size(media.getByteArrayExtra(e.EXTRA_IMAGE))));
		assertTrue(Arrays.equals(new int[] { 320, 240 }, size(media.getByteArrayExtra(e.EXTRA_THUMB))));

		// A missing image drops the share.
		DYWeixinHandle.shareMedia("Score", "100", "", "images/missing.png");
		// Neither a request nor any other Intent is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
