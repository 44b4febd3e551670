/*
 * Shares text, web links and images to Weixin through its SDK and reports the SDK's responses to
 * native code. init must run first: it builds the static weiXinApi from
 * DYSupportActivity.getInstance() and registers a DYWeixinHandle$WXEventHandler, whose onResp
 * calls the native onResponse. Each public share or open method checks isWXAppInstalled and does
 * nothing when it is false. The matching Imp method builds a WXMediaMessage, loads and downscales
 * any images, and submits the message in a request tagged by buildTransaction.
 */
package com.game.dy.support.sns;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.game.dy.support.DYSupportActivity;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.e;
import com.tencent.mm.sdk.openapi.j;
import com.tencent.mm.sdk.openapi.n;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DYWeixinHandle
{
	/**
	 * 微信分配的key
	 */
	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";

	/**
	 * 发送的图片最大宽度
	 */
	private static final int IMAGE_SIZE = 800;

	/**
	 * 微信SDK对象
	 */
	private static e weiXinApi;

	/**
	 * 缩略图的最大宽度
	 */
	private static final int THUMB_IMAGE_SIZE = 320;

	private static String buildTransaction(final String type)
	{
		// A transaction id is the type followed by the current millisecond count; for example,
		// "text" at 12345 ms gives "text12345". A null type gives just the digits. Two calls with
		// the same type in the same millisecond get the same id.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 通过图片路径，获取缩略下后的Bitmap对象
	 * 
	 * @param path
	 *            : 图片的路径
	 * @param thumb
	 *            : 是否获取缩略图
	 * @return 一个Bitmap对象
	 * @throws IOException
	 */
	private static Bitmap getImageFromPath(final String path, final boolean thumb) throws IOException
	{
		// Null or empty paths give null, which every caller treats as no image.
		if (path == null || "".equals(path)) return null;
		InputStream inputStream = null;
		Bitmap image = null;

		// A leading slash means an absolute file path; anything else is opened as an application
		// asset, which needs DYSupportActivity.getInstance() to be set. A missing file or asset
		// throws IOException to the caller.
		if (path.startsWith("/"))
		{
			File file = new File(path);
			inputStream = new FileInputStream(file);
		}
		else
		{
			inputStream = DYSupportActivity.getInstance().getApplication().getAssets().open(path);
		}

		if (inputStream != null)
		{
			image = BitmapFactory.decodeStream(inputStream, null, new BitmapFactory.Options());
			inputStream.close();
			inputStream = null;
		}

		// decodeStream returns null for data it cannot decode, and that null is returned unscaled.
		if (image != null)
		{
			image = getScaleImage(image, thumb);
		}

		return image;
	}

	private static Bitmap getScaleImage(final Bitmap image, final boolean thumb)
	{
		// The target width is 320 for thumbnails and 800 otherwise, capped at the source width, so
		// images are only ever shrunk. For example, a 1600x1200 image gets scale 0.5 and becomes
		// 800x600, while a 200-pixel-wide image keeps scale 1.
		float width = thumb ? THUMB_IMAGE_SIZE : IMAGE_SIZE;
		if(image.getWidth()<width)
		{
			width = image.getWidth();
		}

		float scaleValue = width / image.getWidth();

		// The int cast truncates the height. The new bitmap uses ARGB_4444, which stores 4 bits
		// per channel.
		Bitmap scaledImage = Bitmap.createBitmap((int) width, (int) (image.getHeight() * scaleValue), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(scaledImage);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();

		matrix.setScale(scaleValue, scaleValue);
		canvas.drawBitmap(image, matrix, paint);
		return scaledImage;
	}

	/**
	 * 微信Sdk的初始化
	 */
	public static void init()
	{
		DYSupportActivity activity = DYSupportActivity.getInstance();
		// weiXinApi stays null until this runs, so any other method here throws
		// NullPointerException if it is called first.
		weiXinApi = n.a(activity,APP_ID);
		weiXinApi.a(APP_ID);
		weiXinApi.a(activity.getIntent() , new DYWeixinHandle$WXEventHandler());	
	}

	public static boolean isWXAppInstalled()
	{
		return isWXAppInstalledImp();
	}

	/**
	 * 是否安装了微信客户端
	 * 
	 * @return
	 */
	public static boolean isWXAppInstalledImp()
	{
		// Returns true exactly when weiXinApi.a() does.
		if (weiXinApi.a())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isWXAppSupportApi()
	{
		return isWXAppSupportApiImp();
	}

	/**
	 * 微信客户端是否支持相关的API
	 * 
	 * @return
	 */
	public static boolean isWXAppSupportApiImp()
	{
		// Returns true exactly when weiXinApi.b() does.
		if (weiXinApi.b())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static void openWXApp()
	{
		if (isWXAppInstalled())
		{
			openWXAppImp();
		}		
	}

	/**
	 * 启动微信客户端
	 */
	public static void openWXAppImp()
	{
		weiXinApi.c();
	}

	/**
	 * 多媒体分享
	 * 
	 * @param title
	 * @param desc
	 * @param thumbPath
	 * @param filePath
	 */
	public static void shareMedia(String title, String desc, String thumbPath, String filePath)
	{
		if (isWXAppInstalled())
		{
			shareMediaImp(title, desc, thumbPath, filePath);
		}
	}

	/**
	 * 多媒体分享
	 * 
	 * @param title
	 * @param desc
	 * @param thumbPath
	 * @param filePath
	 */
	public static void shareMediaImp(String title, String desc, String thumbPath, String filePath)
	{
		try
		{
			// 首先获取媒体内容
			Bitmap filemap = getImageFromPath(filePath, false);
			WXImageObject mediaObject;
			// If the main image cannot be decoded, an empty WXImageObject is still sent, carrying
			// only the title, description and optional thumbnail.
			if (filemap != null)
			{
				mediaObject = new WXImageObject(filemap);
			}
			else
			{
				mediaObject = new WXImageObject();
			}

			// 构造一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = mediaObject;
			msg.title = title;	
			msg.description = desc;

			// 获取缩略图
			Bitmap thumbmap = getImageFromPath(thumbPath, true);
			// The thumbnail is optional; a null or empty thumbPath leaves the message without one.
			if (thumbmap != null)
			{
				msg.setThumbImage(thumbmap);
			}

			// 构造一个req
			j req = new j();
			req.a = buildTransaction("media");
			req.b = msg;
			req.c_2 = 1;

			weiXinApi.a(req);
		}
		catch (Exception e)
		{
			// Any failure, including IOException from image loading, is printed, and the request
			// is not submitted if it happens before weiXinApi.a(req).
			e.printStackTrace();
		}
	}

	public static void shareText(String content)
	{
		if (isWXAppInstalled())
		{
			shareTextImp(content);
		}
	}

	/**
	 * Unlike the other Imp methods this one has no try block, so an exception thrown here reaches
	 * the caller.
	 */
	public static void shareTextImp(String content)
	{
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = content;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// The content is used both as the text object's text and as the message description.
		msg.description = content;

		// 构造一个Req
		j req = new j();
		req.a = buildTransaction("text");
		req.b = msg;
		req.c_2 = 1;

		// 调用api接口发送数据到微信
		weiXinApi.a(req);
	}

	public static void shareWebpage(String title, String desc, String thumbPath, String linkUrl)
	{
		if (isWXAppInstalled())
		{
			shareWebpageImp(title, desc, thumbPath, linkUrl);
		}
	}

	public static void shareWebpageImp(String title, String desc, String thumbPath, String linkUrl)
	{
		try
		{
			// 初始化一个WXWebpageObject对象
			WXWebpageObject webpage = new WXWebpageObject(linkUrl);

			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			// linkUrl is passed to WXWebpageObject as given; the title, description and a
			// thumbnail at most 320 pixels wide go with it.
			msg.mediaObject = webpage;
			msg.title = title;		
			msg.description = desc;

			// 获取缩略图
			Bitmap thumbmap = getImageFromPath(thumbPath, true);
			if (thumbmap != null)
			{
				msg.setThumbImage(thumbmap);
			}

			// 构造一个Req
			j req = new j();
			req.a = buildTransaction("webpage");
			req.b = msg;
			req.c_2 = 1;

			weiXinApi.a(req);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 得到微信的返回结果
	 * @param errorCode 错误码
	 * @param errorStr 错误提示字符串
	 */
	public static native void onResponse(int errorCode,String errorStr);
}
