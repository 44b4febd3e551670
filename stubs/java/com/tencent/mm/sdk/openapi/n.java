package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK: the factory of the api object.
 */
public class n {

	public static e a(Context context, String appId) {
		return new e(context, appId);
	}
}
