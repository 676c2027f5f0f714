package com.galvemex.webkit.impement;

import com.galvemex.context.WebActivity;
import com.galvemex.webkit.impement.sys.SystemWebView;
import com.galvemex.webkit.impement.x5.X5WebView;

public final class WebViewFactory 
{
	/**
	 * Builds an X5WebView, or a SystemWebView when Tencent's X5 core is not loaded, and applies its
	 * settings and clients before returning it.
	 */
	public static final IWebView createWebView( WebActivity context )
	{
		IWebView webview = X5WebView.create( context );
		
		if ( null == webview )
		{
			webview = SystemWebView.create( context );
		}
		
		webview.defaultSetting();
		webview.setupClient();
		return webview;
	}
}
