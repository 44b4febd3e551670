package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

/**
 * Stand-in for the WeChat SDK: an image to share, kept as PNG bytes (none when empty).
 */
public class WXImageObject {

	public byte[] imageData;

	public WXImageObject() {
	}

	public WXImageObject(Bitmap image) {
		this.imageData = WXMediaMessage.toBytes(image);
	}
}
