/*
 * Wraps a Tencent X5 WebView behind IWebView and routes navigation, resource loading and
 * page-finished events to optional handlers set from outside. create builds the view and returns
 * null when the X5 extension is unavailable. setupClient installs the clients: link clicks go
 * first to WebViewExtend.matchHandler, then to the open-url handler, and are otherwise loaded in
 * place. Resource requests may be answered by the load-res handler. The m_isPageFinished flag is
 * shared by load, navigation and the progress callback so that the finished handler fires once per
 * load.
 */
package com.galvemex.webkit.impement.x5;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.galvemex.context.WebActivity;
import com.galvemex.webkit.entity.ResResponse;
import com.galvemex.webkit.ext.WebViewExtend;
import com.galvemex.webkit.handler.ExtLoadResHandler;
import com.galvemex.webkit.handler.ExtOpenUrlHandler;
import com.galvemex.webkit.handler.PageFinishedHandler;
import com.galvemex.webkit.impement.IWebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebView extends com.tencent.smtt.sdk.WebView implements IWebView
{
	private static final String TAG = X5WebView.class.getSimpleName();
	private ProgressBar m_loadingBar = null;
	private WebActivity m_context = null;
	private ExtLoadResHandler m_extLoadResHandler = null;
	private ExtOpenUrlHandler m_extOpenUrlHandler = null;
	private PageFinishedHandler m_pageFinishedHandler = null;
	private boolean m_isPageFinished = false;
	
	public static X5WebView create(WebActivity ctx)
	{
		// When getX5WebViewExtension is null, the new view is destroyed and null is returned
		// instead of a view without the extension.
		X5WebView ret = new X5WebView(ctx, null);
		if(null == ret.getX5WebViewExtension())
		{
			ret.destroy();
			ret = null;
		}
		return ret;
	}
	
	private X5WebView(WebActivity ctx, AttributeSet attrs)
	{
		// The engine gets the application context, while m_context keeps the activity for dialogs,
		// UI-thread posting and handler matching.
		super(ctx.getApplicationContext(), attrs);
		m_context = ctx;
	}
	
	@Override
	public void setupClient()
	{
		setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// A true result from matchHandler consumes the URL and nothing loads; otherwise
				// the open-url handler may claim it by returning true, and an exception from that
				// handler counts as not handled.
				if(!WebViewExtend.matchHandler(m_context, url))
				{
					if(null != m_extOpenUrlHandler)
					{
						try
						{
							if(m_extOpenUrlHandler.handle(url))
							{
								return true;
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					// Cleared so that the next 100 progress fires the finished handler for the new
					// page.
					m_isPageFinished = false;
					view.loadUrl(url);
				}
	            // Every path returns true, because the URL is either consumed or loaded here with
	            // loadUrl, never by the engine's default navigation.
	            return true;  
			}
			
			@Override
			public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(WebView view, String url)
			{
				if(null != m_extLoadResHandler)
				{
					ResResponse r = null;
					try
					{
						r = m_extLoadResHandler.handle(url);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					if(null != r)
					{
						// Builds the engine response from the handler's mime type, charset and
						// stream; a null result or an exception falls through to default loading.
						return new com.tencent.smtt.export.external.interfaces.WebResourceResponse(r.getMime(), r.getCharSet(), r.getInput());
					}
				}
				return super.shouldInterceptRequest(view, url);
			}
		});
		setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// Progress can hit 100 more than once per load, so m_isPageFinished makes the
				// handler fire once until the next loadUrl clears it.
				if(newProgress == 100)
				{
					if(!m_isPageFinished)
					{
						m_isPageFinished = true;
						if(null != m_pageFinishedHandler)
						{
							try
							{
								m_pageFinishedHandler.handle();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					
					// At 100 the bar is hidden even when the finished handler has already fired
					// for this load.
					if(null != m_loadingBar && View.INVISIBLE != m_loadingBar.getVisibility())
					{
						m_loadingBar.setVisibility(View.INVISIBLE);
					}
				}
				else 
				{
					if(null != m_loadingBar)
					{
						// Shows the bar again after a previous load hid it; progress 40 sets the
						// bar to 40 of its max of 100.
						if(View.INVISIBLE == m_loadingBar.getVisibility())
						{
							m_loadingBar.setVisibility(View.VISIBLE);
						}
						m_loadingBar.setProgress(newProgress);
					}
				}
			}
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final com.tencent.smtt.export.external.interfaces.JsResult result)
			{
				// The dialog is not cancelable and result.confirm runs only on OK, so the page's
				// script stays blocked until the user taps it; returning true marks the alert as
				// handled.
				AlertDialog.Builder b = new AlertDialog.Builder(m_context);
				b.setTitle("Alert");
				b.setMessage(message);
				b.setPositiveButton("OK", new AlertDialog.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						result.confirm();
					}
				});
				b.setCancelable(false);
				b.create().show();
				return true;
			}
		});
	}

	@Override
	public void defaultSetting()
	{
		com.tencent.smtt.sdk.WebSettings settings= getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setSupportMultipleWindows(false);
		settings.setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_DEFAULT);
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);

		settings.setAllowFileAccess(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDefaultTextEncodingName("utf-8");
	}
	
	@Override
	public void setExtLoadResHandler(ExtLoadResHandler h)
	{
		m_extLoadResHandler = h;
	}
	
	@Override
	public void setExtOpenUrlHandler(ExtOpenUrlHandler h)
	{
		m_extOpenUrlHandler = h;
	}
	
	@Override
	public void setPageFinishedHandler(PageFinishedHandler h)
	{
		m_pageFinishedHandler = h;
	}

	@Override
	public void noScroll()
	{
		setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension x5 = getX5WebViewExtension();
        if(null != x5)
        {
        	x5.setScrollBarFadingEnabled(false);
        }
	}

	@Override
	public void addProgressBar(ProgressBar bar)
	{
		m_loadingBar = bar;
		// A max of 100 matches the 0 to 100 scale of onProgressChanged.
		m_loadingBar.setMax(100);
		addChild(bar);
	}

	@Override
	public void addChild(View child)
	{
		addView(child);
	}

	@Override
	public void removeChild(View child)
	{
		removeView(child);
	}

	@Override
	public void addTo(ViewGroup frame, ViewGroup.LayoutParams layout)
	{
		setLayoutParams(layout);
		frame.addView(this);
	}

	@Override
	public void removeSelf()
	{
		ViewGroup frame = (ViewGroup)getParent();
		if(null != frame)
		{
			frame.removeView(this);
		}
	}

	@Override
	public void load(final String url)
	{
		// Posted to the UI thread, so load may be called from any thread.
		m_context.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Cleared on the UI thread with the progress callbacks, so the next 100 progress
				// fires the finished handler again.
				m_isPageFinished = false;
				loadUrl(url);
			}
		});
	}

	@Override
	public boolean tryGoBack()
	{
		boolean ret = false;
		// Returns false and does nothing when there is no history.
		if(canGoBack())
		{
			goBack();
			ret = true;
		}
		return ret;
	}

	@Override
	public void dispose() throws Exception
	{
		if(null != m_loadingBar)
		{
			// The bar is removed and nulled first, so any later progress callback skips it.
			removeChild(m_loadingBar);
			m_loadingBar = null;
		}
		removeSelf();
		stopLoading();
		getSettings().setJavaScriptEnabled(false);
		clearHistory();
		clearView();
		removeAllViews();
		// destroy comes last, and the view must not be used after dispose.
		destroy();
	}

}
