/*
 * Shared contract for the web views that WebViewFactory builds, so callers can configure, embed,
 * navigate and tear them down the same way. The factory calls defaultSetting and then setupClient
 * before returning the view.
 */
package com.galvemex.webkit.impement;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.galvemex.webkit.handler.ExtLoadResHandler;
import com.galvemex.webkit.handler.ExtOpenUrlHandler;
import com.galvemex.webkit.handler.PageFinishedHandler;

public interface IWebView 
{
	public void setupClient();
	
	public void defaultSetting();
	
	public void setExtLoadResHandler( ExtLoadResHandler handler );
	
	public void setExtOpenUrlHandler( ExtOpenUrlHandler handler );
	
	public void setPageFinishedHandler( PageFinishedHandler handler );

	public void noScroll();
	
	/**
	 * The bar is kept for progress updates and is added as a child of the view.
	 */
	public void addProgressBar( ProgressBar bar );

	public void addChild( View child );
	
	public void removeChild( View child );

	public void addTo( ViewGroup frame, ViewGroup.LayoutParams layout );
	
	public void removeSelf();
	
	public void load( String url );
	
	/**
	 * Returns false when there is no history to go back to.
	 */
	public boolean tryGoBack();

	/**
	 * Tears the view down; it should not be used afterwards.
	 */
	public void dispose() throws Exception;
}
