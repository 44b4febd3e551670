package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK: WeChat's response to the app, its code (a) and its text (b).
 */
public class b {

	public int a;

	public String b;
}
