package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK: what the app implements to hear WeChat's requests and responses.
 */
public interface f {

	void onReq(a req);

	void onResp(b resp);
}
