package com.galvemex.webkit.impement;

import com.galvemex.context.WebActivity;
import com.galvemex.webkit.impement.sys.SystemWebView;

public final class WebViewFactory 
{
	/**
	 * Always builds a SystemWebView and applies its settings and clients before returning it.
	 */
	public static final IWebView createWebView( WebActivity context )
	{
		IWebView webview = null;
		
		if ( null == webview )
		{
			webview = SystemWebView.create( context );
		}
		
		webview.defaultSetting();
		webview.setupClient();
		return webview;
	}
}
