/*
 * Wraps the app's own WebViewClient so that script in a page can report analytics. Every callback
 * is forwarded unchanged to the wrapped client, except shouldOverrideUrlLoading. That method takes
 * URLs with the playdata scheme, parses the JSON in their last path segment and records it through
 * PlayDataAgent.getAgentController(). Events are attributed to the context held by the owning
 * PlayDataAgentJSInterface.
 */
package com.fendavel;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class PlayDataAgentJSInterface$MyWebViewClient extends WebViewClient
{
	final PlayDataAgentJSInterface jsInterface;
	WebViewClient userWebViewClient;

	PlayDataAgentJSInterface$MyWebViewClient(PlayDataAgentJSInterface jsInterface, WebViewClient client)
	{
		this.jsInterface = jsInterface;
		// A null client is replaced by a plain WebViewClient, so every forwarding method can call
		// userWebViewClient without a null check.
		if (client == null)
		{
			userWebViewClient = new WebViewClient();
		}
		else
		{
			userWebViewClient = client;
		}
	}

	public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
	{
		userWebViewClient.doUpdateVisitedHistory(view, url, isReload);
	}

	public final void onFormResubmission(WebView view, Message dontResend, Message resend)
	{
		userWebViewClient.onFormResubmission(view, dontResend, resend);
	}

	public final void onLoadResource(WebView view, String url)
	{
		userWebViewClient.onLoadResource(view, url);
	}

	public final void onPageFinished(WebView view, String url)
	{
		userWebViewClient.onPageFinished(view, url);
	}

	public final void onPageStarted(WebView view, String url, Bitmap favicon)
	{

		userWebViewClient.onPageStarted(view, url, favicon);
	}

	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		userWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
	}

	public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
	{
		userWebViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	public final void onReceivedLoginRequest(WebView view, String realm, String account, String args)
	{
		userWebViewClient.onReceivedLoginRequest(view, realm, account, args);
	}

	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
	{
		userWebViewClient.onReceivedSslError(view, handler, error);
	}

	public final void onScaleChanged(WebView view, float oldScale, float newScale)
	{
		userWebViewClient.onScaleChanged(view, oldScale, newScale);
	}

	public final void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg)
	{
		userWebViewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
	}

	public final void onUnhandledKeyEvent(WebView view, KeyEvent event)
	{
		userWebViewClient.onUnhandledKeyEvent(view, event);
	}

	public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
	{
		return userWebViewClient.shouldInterceptRequest(view, url);
	}

	public final boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
	{
		return userWebViewClient.shouldOverrideKeyEvent(view, event);
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Empty URLs and every scheme other than playdata go to the wrapped client, so normal
		// navigation behaves as that client decides.
		if (TextUtils.isEmpty(url))
		{
			return userWebViewClient.shouldOverrideUrlLoading(view, url);
		}
		Uri uri = Uri.parse(url);
		if (!"playdata".equals(uri.getScheme()))
		{
			return userWebViewClient.shouldOverrideUrlLoading(view, url);
		}
		if ("event".equals(uri.getAuthority()))
		{
			try
			{
				JSONObject jsonObject = new JSONObject(uri.getLastPathSegment());
				PlayDataAgent.getAgentController().onEvent(
						jsInterface.context,
						jsonObject.getString("e"),
						jsonObject.optString("l"),
						jsonObject.optInt("d"),
						1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if ("ekv".equals(uri.getAuthority()))
		{
			try
			{
				JSONObject jsonObject = new JSONObject(uri.getLastPathSegment());
				// e and d are removed as they are read. A missing or null d gives duration 0, and
				// a d not held as an Integer throws ClassCastException, which the catch below
				// swallows.
				String event = (String) jsonObject.remove("e");
				int duration = jsonObject.isNull("d") ? 0 : ((Integer) jsonObject.remove("d")).intValue();
				HashMap map = null;
				// Only the nested object k becomes the attribute map, with each value converted to
				// a string by getString; without k the map stays null.
				JSONObject jsonAttributes = jsonObject.optJSONObject("k");
				if (jsonAttributes != null)
				{
					map = new HashMap();
					Iterator iterator = jsonAttributes.keys();
					while (iterator.hasNext())
					{
						String key = (String) iterator.next();
						map.put(key, jsonAttributes.getString(key));
					}
				}
				PlayDataAgent.getAgentController().onEvent(jsInterface.context, event, map, duration);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Every playdata URL returns true, including unknown authorities and JSON that failed to
		// parse, so the WebView does not load it and the wrapped client never sees it.
		return true;
	}
}
