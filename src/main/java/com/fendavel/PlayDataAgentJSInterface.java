package com.fendavel;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Bridges an app's WebView to the agent: a page's playdata://event/{json} and playdata://ekv/{json}
 * links become events, and every other URL and callback goes on to the app's own WebViewClient.
 */
public class PlayDataAgentJSInterface
{
	Context context;

	public PlayDataAgentJSInterface(Context context, WebView webView, WebViewClient webViewClient)
	{
		this.context = context;
		webView.setWebViewClient(new PlayDataAgentJSInterface$MyWebViewClient(this, webViewClient));
	}
}
