/*
 * Hosts the app's single web page: onCreate builds the view through WebViewFactory and loads
 * home_url, the back key walks the page's history before leaving, and onDestroy releases the view.
 */
package com.galvemex.context;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.galvemex.R;
import com.galvemex.webkit.impement.IWebView;
import com.galvemex.webkit.impement.WebViewFactory;

/**
 * The app's screen: one web view filling the window, with a load progress bar, opening home_url.
 */
public class WebActivity extends Activity
{
	/**
	 * Set once in onCreate; onBackPressed and onDestroy both call it without a null check.
	 */
	private IWebView m_webView;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		FrameLayout frame = new FrameLayout( this );
		setContentView( frame );

		m_webView = WebViewFactory.createWebView( this );
		m_webView.addTo( frame, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
		m_webView.addProgressBar( new ProgressBar( this, null, android.R.attr.progressBarStyleHorizontal ) );
		m_webView.load( getString( R.string.home_url ) );
	}

	@Override
	public void onBackPressed()
	{
		// tryGoBack reports whether it moved back in history, and only when it could not does the
		// activity close.
		if ( !m_webView.tryGoBack() )
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			m_webView.dispose();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
