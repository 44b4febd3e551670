package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK (keeps its short class names): a request between WeChat and the
 * app.
 */
public abstract class a {
}
