package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK: a request that sends a message to WeChat, with its transaction
 * (a), the message (b) and the scene it goes to (c_2).
 */
public class j extends a {

	public String a;

	public WXMediaMessage b;

	public int c_2;
}
