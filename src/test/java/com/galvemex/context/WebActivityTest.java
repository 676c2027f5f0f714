/*
 * Drives WebActivity under Robolectric and checks the IWebView implementation through the shadow
 * of the WebView the activity creates: its settings, link routing, resource interception, progress
 * and page-finished reporting, JavaScript alerts, back navigation and teardown. Each test starts
 * from a fresh activity prepared in launch, and calls the view's clients directly instead of
 * loading real pages.
 */
package com.galvemex.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.galvemex.R;
import com.galvemex.webkit.entity.ResResponse;
import com.galvemex.webkit.impement.IWebView;
import com.galvemex.webkit.impement.WebViewFactory;
import com.galvemex.webkit.impement.sys.SystemWebView;
import com.galvemex.webkit.impement.x5.X5WebView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith( RobolectricTestRunner.class )
public class WebActivityTest
{
	private ActivityController<WebActivity> m_controller;
	private WebActivity m_activity;
	private WebView m_view;
	private ShadowWebView m_shadow;

	@Before
	public void launch()
	{
		// setup() runs the create, start and resume steps, so onCreate has already built the view
		// and called load.
		m_controller = Robolectric.buildActivity( WebActivity.class ).setup();
		m_activity = m_controller.get();
		// The content root's first child is the FrameLayout from setContentView, and its first
		// child is the web view added by addTo; the IWebView in use is itself a WebView, which the
		// later casts back to IWebView rely on.
		FrameLayout frame = (FrameLayout) ( (ViewGroup) m_activity.findViewById( android.R.id.content ) ).getChildAt( 0 );
		m_view = (WebView) frame.getChildAt( 0 );
		m_shadow = shadowOf( m_view );
	}

	@Test
	public void launchShowsHomePageInFullWebView()
	{
		assertEquals( ViewGroup.LayoutParams.MATCH_PARENT, m_view.getLayoutParams().width );
		assertEquals( ViewGroup.LayoutParams.MATCH_PARENT, m_view.getLayoutParams().height );
		assertTrue( m_view.getSettings().getJavaScriptEnabled() );
		assertFalse( ( (ProgressBar) m_view.getChildAt( 0 ) ).isIndeterminate() );
		assertEquals( m_activity.getString( R.string.home_url ), m_shadow.getLastLoadedUrl() );
	}

	@Test
	public void factoryFallsBackToSystemWebViewWithoutX5Core()
	{
		// With X5WebView.create yielding null here, the factory is expected to fall back to a
		// SystemWebView carrying these settings and a WebViewClient.
		assertNull( X5WebView.create( m_activity ) );
		IWebView created = WebViewFactory.createWebView( m_activity );
		assertTrue( created instanceof SystemWebView );
		WebSettings settings = ( (WebView) created ).getSettings();
		assertTrue( settings.getJavaScriptEnabled() );
		assertTrue( settings.getDomStorageEnabled() );
		assertFalse( settings.getDisplayZoomControls() );
		assertEquals( "utf-8", settings.getDefaultTextEncodingName() );
		assertNotNull( shadowOf( (WebView) created ).getWebViewClient() );
	}

	@Test
	public void linksGoToDialerQqOrHandlerElseLoadHere()
	{
		WebViewClient client = m_shadow.getWebViewClient();
		String home = m_shadow.getLastLoadedUrl();

		// A tel: link is consumed and handed to the dialer as an ACTION_DIAL intent with the same
		// URI.
		assertTrue( client.shouldOverrideUrlLoading( m_view, "tel:5550100" ) );
		Intent dial = shadowOf( m_activity.getApplication() ).getNextStartedActivity();
		assertEquals( Intent.ACTION_DIAL, dial.getAction() );
		assertEquals( "tel:5550100", dial.getDataString() );

		assertTrue( client.shouldOverrideUrlLoading( m_view, "http://wpa.qq.com/msgrd?v=3&uin=12345&site=qq" ) );
		Intent qq = shadowOf( m_activity.getApplication() ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, qq.getAction() );
		// The QQ chat link is rewritten to the mqqwpa scheme keeping uin 12345, and the unchanged
		// last loaded URL shows the page did not navigate.
		assertEquals( "mqqwpa://im/chat?chat_type=wpa&uin=12345", qq.getDataString() );
		assertEquals( home, m_shadow.getLastLoadedUrl() );

		( (IWebView) m_view ).setExtOpenUrlHandler( url -> url.endsWith( "/taken" ) );
		// A handler returning true takes the link, so the view loads nothing; returning false, as
		// for /declined, makes the client load the URL in this view, and shouldOverrideUrlLoading
		// reports true either way.
		assertTrue( client.shouldOverrideUrlLoading( m_view, "https://example.org/taken" ) );
		assertEquals( home, m_shadow.getLastLoadedUrl() );
		assertTrue( client.shouldOverrideUrlLoading( m_view, "https://example.org/declined" ) );
		assertEquals( "https://example.org/declined", m_shadow.getLastLoadedUrl() );

		( (IWebView) m_view ).setExtOpenUrlHandler( url -> { throw new Exception( "broken" ); } );
		// A throwing handler is treated like one that declined.
		assertTrue( client.shouldOverrideUrlLoading( m_view, "https://example.org/thrown" ) );
		assertEquals( "https://example.org/thrown", m_shadow.getLastLoadedUrl() );

		( (IWebView) m_view ).setExtOpenUrlHandler( null );
		assertTrue( client.shouldOverrideUrlLoading( m_view, "https://example.org/plain" ) );
		assertEquals( "https://example.org/plain", m_shadow.getLastLoadedUrl() );
		// Only the tel and qq links started activities, and both were already taken off the queue
		// above.
		assertNull( shadowOf( m_activity.getApplication() ).getNextStartedActivity() );
	}

	@Test
	public void resourcesComeFromHandlerElseDefault()
	{
		WebViewClient client = m_shadow.getWebViewClient();
		InputStream input = new ByteArrayInputStream( new byte[] { 1 } );
		( (IWebView) m_view ).setExtLoadResHandler( url -> url.endsWith( ".css" ) ? new ResResponse( "text/css", "utf-8", input ) : null );

		// The response is built from the ResResponse fields and passes on the very same stream.
		WebResourceResponse response = client.shouldInterceptRequest( m_view, "https://example.org/a.css" );
		assertEquals( "text/css", response.getMimeType() );
		assertEquals( "utf-8", response.getEncoding() );
		assertSame( input, response.getData() );
		// A null from the handler yields null, which leaves the request to the web view's normal
		// loading; a throwing handler gives the same result below.
		assertNull( client.shouldInterceptRequest( m_view, "https://example.org/a.js" ) );

		( (IWebView) m_view ).setExtLoadResHandler( url -> { throw new Exception( "broken" ); } );
		assertNull( client.shouldInterceptRequest( m_view, "https://example.org/a.css" ) );
	}

	@Test
	public void progressShowsBarAndPageEndRunsOncePerLoad()
	{
		ProgressBar bar = (ProgressBar) m_view.getChildAt( 0 );
		int[] finished = { 0 };
		( (IWebView) m_view ).setPageFinishedHandler( () -> finished[0]++ );

		// A report of 100 hides the bar, anything less shows it with that progress, as the 40 step
		// checks.
		m_shadow.getWebChromeClient().onProgressChanged( m_view, 100 );
		assertEquals( View.INVISIBLE, bar.getVisibility() );
		m_shadow.getWebChromeClient().onProgressChanged( m_view, 40 );
		assertEquals( View.VISIBLE, bar.getVisibility() );
		assertEquals( 40, bar.getProgress() );
		m_shadow.getWebChromeClient().onProgressChanged( m_view, 100 );
		// Two reports of 100 within one load add just one call; the load below re-arms it so the
		// next 100 counts again.
		assertEquals( 1, finished[0] );

		( (IWebView) m_view ).load( "https://example.org/next" );
		m_shadow.getWebChromeClient().onProgressChanged( m_view, 100 );
		assertEquals( 2, finished[0] );
	}

	@Test
	public void javaScriptAlertShowsDialogThatConfirms()
	{
		boolean[] completed = { false };
		// The receiver flips the flag when the JsResult is completed, showing that the dialog's
		// button confirmed it.
		JsResult result = new JsResult( r -> completed[0] = true );

		assertTrue( m_shadow.getWebChromeClient().onJsAlert( m_view, "https://example.org/", "hello", result ) );
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals( "Alert", shadowOf( dialog ).getTitle().toString() );
		assertEquals( "hello", shadowOf( dialog ).getMessage().toString() );
		assertFalse( shadowOf( dialog ).isCancelable() );

		dialog.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
		// The dialog's button click is dispatched as a main-thread message, so the looper must
		// idle before the result is checked.
		shadowOf( Looper.getMainLooper() ).idle();
		assertTrue( completed[0] );
		assertTrue( result.getResult() );
	}

	@Test
	public void backGoesBackInHistoryElseFinishes()
	{
		// Two history entries allow one step back; after that goBack the second press finds no
		// history to return to, so it finishes the activity and the goBack count stays at 1.
		m_shadow.pushEntryToHistory( m_shadow.getLastLoadedUrl() );
		m_shadow.pushEntryToHistory( "https://example.org/next" );
		m_activity.onBackPressed();
		assertEquals( 1, m_shadow.getGoBackInvocations() );
		assertFalse( m_activity.isFinishing() );

		m_activity.onBackPressed();
		assertEquals( 1, m_shadow.getGoBackInvocations() );
		assertTrue( m_activity.isFinishing() );
	}

	@Test
	public void closeDetachesAndDestroysView()
	{
		ProgressBar bar = (ProgressBar) m_view.getChildAt( 0 );
		// Destroying the activity runs onDestroy, whose dispose is expected to detach the progress
		// bar and the web view and to destroy the view.
		m_controller.destroy();
		assertNull( bar.getParent() );
		assertNull( m_view.getParent() );
		assertTrue( m_shadow.wasDestroyCalled() );
	}

	@Test
	public void noScrollTurnsScrollBarsOff()
	{
		( (IWebView) m_view ).noScroll();
		assertFalse( m_view.isHorizontalScrollBarEnabled() );
		assertFalse( m_view.isVerticalScrollBarEnabled() );
	}
}
