package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK: a text to share.
 */
public class WXTextObject {

	public String text;
}
