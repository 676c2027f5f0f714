/*
 * An android.webkit.WebView behind the IWebView contract that passes navigations and resource
 * requests to optional handlers set by the caller and reports when a page has finished.
 * setupClient installs a WebViewClient that offers each link first to WebViewExtend, then to the
 * external URL handler, and otherwise loads it in place. It also installs a WebChromeClient that
 * drives the progress bar and fires the page-finished handler. m_isPageFinished is shared by load,
 * the link override and the progress callback, so that notification fires once per load. dispose
 * detaches and destroys the view.
 */
package com.galvemex.webkit.impement.sys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galvemex.context.WebActivity;
import com.galvemex.webkit.entity.ResResponse;
import com.galvemex.webkit.ext.WebViewExtend;
import com.galvemex.webkit.handler.ExtLoadResHandler;
import com.galvemex.webkit.handler.ExtOpenUrlHandler;
import com.galvemex.webkit.handler.PageFinishedHandler;
import com.galvemex.webkit.impement.IWebView;

public class SystemWebView extends WebView implements IWebView
{
	private static final String TAG = SystemWebView.class.getSimpleName(); 

	private boolean m_isPageFinished;
	private WebActivity m_context;

	/**
	 * Null until addProgressBar is called, and cleared again in dispose.
	 */
	private ProgressBar m_loadingBar;
	private ExtLoadResHandler m_externalResRequestHandler;
	private ExtOpenUrlHandler m_externalUrlHandler;
	private PageFinishedHandler m_pageFinishedListener;
	

	public static SystemWebView create( WebActivity ctx )
	{
		return new SystemWebView( ctx );
	}

	private SystemWebView( WebActivity ctx )
	{
		// WebView is built on the application context, while m_context keeps the activity for
		// dialogs, intents and runOnUiThread.
		super( ctx.getApplicationContext(), null );
		m_context = ctx;
	}

	@Override
	public void setupClient() 
	{
		setWebViewClient(new WebViewClient() 
		{
			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url ) 
			{
				// Dial and chat links are consumed by WebViewExtend. Other URLs go to the external
				// handler and are loaded here if it declines or throws. Returning true in every
				// case stops WebView from loading the URL itself, since loading is done through
				// view.loadUrl.
				if ( !WebViewExtend.matchHandler( m_context, url ) )
				{
					boolean handled = false;
					if ( m_externalUrlHandler != null )
					{
						try 
						{
							handled = m_externalUrlHandler.handle( url );
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
							handled = false;
						}
					}
					
					if ( handled )
					{
						return true;
					}
					
					// Cleared so the progress callback fires the finished handler again for this
					// new load.
					m_isPageFinished = false;
					view.loadUrl( url );
				}

				return true;
			}
			
			@Override
			public WebResourceResponse shouldInterceptRequest( WebView view, String url ) 
			{
				ResResponse r = null;

				boolean handled = false;
				if ( m_externalResRequestHandler != null )
				{
					try 
					{
						r = m_externalResRequestHandler.handle( url );
						// A null response counts as not handled, so r is only read when it is
						// non-null.
						handled = ( r != null );
					} 
					catch ( Exception e ) 
					{
						e.printStackTrace();
						handled = false;
					}
				}
				
				if ( handled )
				{
					// WebView reads the page resource's body from the handler's stream.
					return new WebResourceResponse( r.getMime(), r.getCharSet(), r.getInput() );
				}

				// Falls back to the default behaviour, which lets WebView fetch the URL itself.
				return super.shouldInterceptRequest(view, url);
			}
		});

		setWebChromeClient(new WebChromeClient() 
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress) 
			{
				// Progress can report 100 more than once per page. m_isPageFinished, reset before
				// each loadUrl, limits the callback to one call per load.
				if ( newProgress == 100 ) 
				{
					// notify only once when page loading finished 
					if ( !m_isPageFinished )
					{
						m_isPageFinished = true;
						if ( m_pageFinishedListener != null )
						{
							try {
								m_pageFinishedListener.handle();
							} 
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					// Runs on every 100 report, not only the first, but changes visibility only
					// while the bar is still shown.
					if ( m_loadingBar != null && View.INVISIBLE != m_loadingBar.getVisibility() )
					{
						m_loadingBar.setVisibility( View.INVISIBLE );
					}
				} 
				else 
				{
					if ( m_loadingBar != null )
					{
						// Shows the bar again when a later load reports progress below 100.
						if ( View.INVISIBLE == m_loadingBar.getVisibility() )
						{
							m_loadingBar.setVisibility( View.VISIBLE );
						}

						m_loadingBar.setProgress( newProgress );
					}
				}
			}

			@Override
			public boolean onJsAlert( WebView view, String url, String message, final JsResult result )
			{
				// Replaces the default JavaScript alert with a dialog that cannot be cancelled.
				// result.confirm on OK lets the page's script continue, and returning true tells
				// WebView the alert has been handled.
				AlertDialog.Builder b = new AlertDialog.Builder( m_context );
				b.setTitle("Alert");
				b.setMessage(message);
				b.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						result.confirm();
					}
				} );
				b.setCancelable(false);
				b.create().show();
				return true;
			}
		});
	}
	
	@Override
	public void defaultSetting() 
	{
		// Built-in zoom with display controls off gives pinch zoom without on-screen buttons, and
		// wide viewport with overview mode fits wide pages to the screen width.
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled( true );
		settings.setJavaScriptCanOpenWindowsAutomatically( false );
		settings.setSupportMultipleWindows( false );
		settings.setCacheMode( WebSettings.LOAD_DEFAULT );
		settings.setAppCacheEnabled( true );
		settings.setDatabaseEnabled( true );
		settings.setDomStorageEnabled( true );
		settings.setGeolocationEnabled( true );
		settings.setUseWideViewPort( true );
		settings.setLoadWithOverviewMode( true );
		settings.setSupportZoom( true );
		settings.setBuiltInZoomControls( true );
		settings.setDisplayZoomControls( false );
		settings.setAllowFileAccess( true );
		settings.setLoadsImagesAutomatically( true );
		settings.setDefaultTextEncodingName( "utf-8" );
	}

	@Override
	public void setExtLoadResHandler( ExtLoadResHandler handler )
	{
		m_externalResRequestHandler = handler;
	}

	@Override
	public void setExtOpenUrlHandler( ExtOpenUrlHandler handler )
	{
		m_externalUrlHandler = handler;
	}
	
	@Override
	public void setPageFinishedHandler( PageFinishedHandler handler )
	{
		m_pageFinishedListener = handler;
	}

	@Override
	public void noScroll() 
	{
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
	}

	@Override
	public void addProgressBar(ProgressBar bar) 
	{
		m_loadingBar = bar;
		// A maximum of 100 matches the 0 to 100 range that onProgressChanged reports, so
		// newProgress can be set on the bar directly.
		bar.setMax( 100 );
		addChild( bar );
	}

	@Override
	public void addChild( View child ) 
	{
		this.addView( child );
	}

	@Override
	public void removeChild( View child ) 
	{
		this.removeView( child );
	}

	@Override
	public void addTo( ViewGroup frame, ViewGroup.LayoutParams layout ) 
	{
		this.setLayoutParams( layout );
		frame.addView( this );
	}

	@Override
	public void removeSelf() 
	{
		// Does nothing when the view has no parent.
		ViewGroup frame = (ViewGroup) getParent();
		if ( frame != null )
		{
			frame.removeView( this );
		}
	}

	@Override
	public void load( final String url ) 
	{
		// Posted to the UI thread, since WebView must be driven from there, so load can be called
		// from any thread.
		m_context.runOnUiThread(new Runnable() 
		{   
			@Override 
			public void run() 
			{                   
				// Reset on the UI thread with the progress callbacks, so the finished callback can
				// fire again for this load.
				m_isPageFinished = false;
				loadUrl( url );
			} 
		});
	}
	
	@Override
	public boolean tryGoBack() 
	{
		if ( !this.canGoBack() )
		{
			return false;
		}

		this.goBack();
		return true;
	}

	@Override
	public void dispose() throws Exception
	{
		// The bar is detached and the field nulled first, so any late progress callback finds no
		// bar. The view then leaves its parent, stops loading and clears its state before destroy,
		// after which no other WebView method may be called.
		if ( m_loadingBar != null )
		{
			this.removeChild( m_loadingBar );
			m_loadingBar = null;
		}
		
		this.removeSelf();
		this.stopLoading();
		this.getSettings().setJavaScriptEnabled(false);
		this.clearHistory();
		this.clearView();
		this.removeAllViews();
		this.destroy();
	}
}
