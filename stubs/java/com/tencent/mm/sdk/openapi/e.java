package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the WeChat SDK's api object. It talks to the WeChat app on the device through
 * Intents: a request goes out as an Intent to WeChat's package, and WeChat's response comes back
 * in the Intent that starts the app.
 */
public class e {

	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	/** The action of a request to WeChat; a WeChat that handles it supports the API. */
	public static final String ACTION_REQUEST = "com.tencent.mm.sdk.openapi.REQUEST";

	/** Extras of the Intent that brings WeChat's response to the app. */
	public static final String EXTRA_RESP_CODE = "wx_resp_code";
	public static final String EXTRA_RESP_TEXT = "wx_resp_text";

	/** Extras of a request to WeChat. */
	public static final String EXTRA_APP_ID = "wx_app_id";
	public static final String EXTRA_TRANSACTION = "wx_transaction";
	public static final String EXTRA_SCENE = "wx_scene";
	public static final String EXTRA_TITLE = "wx_title";
	public static final String EXTRA_DESCRIPTION = "wx_description";
	public static final String EXTRA_THUMB = "wx_thumb";
	public static final String EXTRA_TEXT = "wx_text";
	public static final String EXTRA_URL = "wx_url";
	public static final String EXTRA_IMAGE = "wx_image";

	private final Context context;

	private String appId;

	e(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	/** Registers the app with WeChat under its app id. */
	public boolean a(String appId) {
		this.appId = appId;
		return true;
	}

	/** Hands a response carried by the intent to the handler; false when it carries none. */
	public boolean a(Intent intent, f handler) {
		if (intent == null || !intent.hasExtra(EXTRA_RESP_CODE)) {
			return false;
		}
		b resp = new b();
		resp.a = intent.getIntExtra(EXTRA_RESP_CODE, 0);
		resp.b = intent.getStringExtra(EXTRA_RESP_TEXT);
		handler.onResp(resp);
		return true;
	}

	/** Whether WeChat is installed. */
	public boolean a() {
		try {
			context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException ex) {
			return false;
		}
	}

	/** Whether the installed WeChat takes the API's requests. */
	public boolean b() {
		return context.getPackageManager().resolveActivity(requestIntent(), 0) != null;
	}

	/** Opens WeChat. */
	public boolean c() {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
		if (intent == null) {
			return false;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/** Sends the request to WeChat; false when WeChat does not take requests. */
	public boolean a(j req) {
		if (!b()) {
			return false;
		}
		WXMediaMessage msg = req.b;
		Intent intent = requestIntent()
				.putExtra(EXTRA_APP_ID, appId)
				.putExtra(EXTRA_TRANSACTION, req.a)
				.putExtra(EXTRA_SCENE, req.c_2)
				.putExtra(EXTRA_TITLE, msg.title)
				.putExtra(EXTRA_DESCRIPTION, msg.description)
				.putExtra(EXTRA_THUMB, msg.thumbData);
		if (msg.mediaObject instanceof WXTextObject) {
			intent.putExtra(EXTRA_TEXT, ((WXTextObject) msg.mediaObject).text);
		} else if (msg.mediaObject instanceof WXWebpageObject) {
			intent.putExtra(EXTRA_URL, ((WXWebpageObject) msg.mediaObject).webpageUrl);
		} else if (msg.mediaObject instanceof WXImageObject) {
			intent.putExtra(EXTRA_IMAGE, ((WXImageObject) msg.mediaObject).imageData);
		}
		context.startActivity(intent);
		return true;
	}

	private Intent requestIntent() {
		return new Intent(ACTION_REQUEST).setPackage(WECHAT_PACKAGE)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
