/*
 * Drives DYPurchaseManager.openPayForChannel through its fee prompt and its channel chooser, with
 * product, price and pay keys set on ShadowDYPurchaseManager. The native callbacks it records are
 * read as strings of the form "event orderNo key [message]". The SMS charge result follows
 * SMS.setPaidForTest, which unpaid resets after each test so a paid state cannot leak into the
 * next one.
 */
package com.game.dy.support.purchase;

import static nativegame.ShadowDYPurchaseManager.callbacks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ListView;

import cn.game189.sms.SMS;

import com.game.guess.GuessActivity;

import nativegame.ShadowDYPurchaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DYPurchaseManagerTest {

	@Before
	public void launch() {
		// The reset runs before the activity is built, so the keys and callbacks left by earlier
		// tests are gone.
		ShadowDYPurchaseManager.reset();
		Robolectric.buildActivity(GuessActivity.class).setup();
		ShadowDYPurchaseManager.productName = "答案提示";
		ShadowDYPurchaseManager.totalPrice = 2;
		ShadowDYPurchaseManager.msmPayCode = "0411C0908911022115611522115611501";
	}

	@After
	public void unpaid() {
		SMS.setPaidForTest(false);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog openFeePrompt() {
		// Setting the SMS key to 16 and opening channel 16 shows the AlertDialog fee prompt at
		// once, with no chooser.
		ShadowDYPurchaseManager.msmPayKey = 16;
		DYPurchaseManager.openPayForChannel(16);
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	@Test
	public void smsChannelUnpaidReportsWillPayThenFail() {
		AlertDialog prompt = openFeePrompt();
		// The product's price of 2 is filled into that product's prompt text.
		assertEquals("提示一个字，仅需2元（不含通信费），通过短信代收，是否确定？", shadowOf(prompt).getMessage().toString());
		click(prompt, AlertDialog.BUTTON_POSITIVE);
		// A confirmed charge records two callbacks: willPay before the charge, then its result.
		assertEquals(2, callbacks.size());
		String orderNo = callbacks.get(0).split(" ")[1];
		// The order number is taken from the first callback, must be 15 characters long, and
		// reappears in the second callback.
		assertEquals(15, orderNo.length());
		assertEquals("willPay " + orderNo + " 16", callbacks.get(0));
		assertEquals("fail " + orderNo + " 16 支付失败", callbacks.get(1));
	}

	@Test
	public void smsChannelPaidReportsWillPayThenSuccess() {
		SMS.setPaidForTest(true);
		click(openFeePrompt(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, callbacks.size());
		String orderNo = callbacks.get(0).split(" ")[1];
		assertEquals("willPay " + orderNo + " 16", callbacks.get(0));
		assertEquals("success " + orderNo + " 16", callbacks.get(1));
	}

	@Test
	public void noDoesNothingAndAnUnlistedProductHasNoText() {
		ShadowDYPurchaseManager.productName = "金币";
		AlertDialog prompt = openFeePrompt();
		// The title stays the same, but a product with no text of its own gets an empty message.
		assertEquals("资费提示", shadowOf(prompt).getTitle().toString());
		assertTrue(TextUtils.isEmpty(shadowOf(prompt).getMessage()));
		click(prompt, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(prompt.isShowing());
		// Choosing No only closes the prompt; nothing reaches native.
		assertTrue(callbacks.isEmpty());
	}

	@Test
	public void severalChannelsOpenTheChooserInKeyOrder() {
		// Three keys are set and channel 1 is requested; the chooser lists two entries, and the
		// key-8 channel is not among them.
		ShadowDYPurchaseManager.aliPayKey = 48;
		ShadowDYPurchaseManager.mmPayKey = 8;
		ShadowDYPurchaseManager.msmPayKey = 17;
		DYPurchaseManager.openPayForChannel(1);
		idle();
		PurchaseDialog chooser = (PurchaseDialog) ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing());
		ListView list = (ListView) chooser.findViewById(R.id.purchase_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("支付宝", ((Button) list.getAdapter().getView(0, null, list)).getText().toString());
		Button sms = (Button) list.getAdapter().getView(1, null, list);
		assertEquals("电信话费", sms.getText().toString());

		// Tapping a chooser entry closes the chooser and opens that channel's fee prompt; its
		// callbacks carry that channel's key, 17, not the requested 1.
		sms.performClick();
		idle();
		assertFalse(chooser.isShowing());
		click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, callbacks.size());
		assertTrue(callbacks.get(1).startsWith("fail ") && callbacks.get(1).endsWith(" 17 支付失败"));
	}
}
