package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the WeChat SDK: a message to share, with one media object (a WXTextObject,
 * WXWebpageObject or WXImageObject) and an optional thumbnail kept as PNG bytes.
 */
public class WXMediaMessage {

	public Object mediaObject;

	public String title;

	public String description;

	public byte[] thumbData;

	public void setThumbImage(Bitmap image) {
		this.thumbData = toBytes(image);
	}

	static byte[] toBytes(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
