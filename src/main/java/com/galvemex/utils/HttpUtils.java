/*
 * Sends blocking HTTP GET and POST requests with the Apache HttpClient and returns the response
 * body as a UTF-8 string. The public overloads turn a map of arguments into a query string or form
 * pairs, then hand off to the private overloads. Those open a new client for each call and shut it
 * down afterwards. They return null on any status other than 200 or on any exception.
 */
package com.galvemex.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtils
{
	private static String TAG = HttpUtils.class.getSimpleName();

	/**
	 * Copies each map entry into a name-value pair in the map's iteration order and sends them as
	 * a form body; args must not be null, because the loop reads its entries.
	 */
	public static String post( String url, Map<String, String> args ) 
	{
		List<NameValuePair> kv = new ArrayList<NameValuePair>();
		for ( Map.Entry<String, String> pair : args.entrySet() )
		{
			kv.add( new BasicNameValuePair( pair.getKey(), pair.getValue() ) );
		}
		return post( url, kv );
	}

	/**
	 * A null or empty map leaves the URL unchanged and sends it as given.
	 */
	public static String get( String url, Map<String, String> args ) 
	{
		if ( args != null && !args.isEmpty() )
		{
			String kv = "";
			for ( Map.Entry<String, String> pair : args.entrySet() )
			{
				kv += pair.getKey() + "=" + pair.getValue() + "&";
			}
		
			if ( !TextUtils.isEmpty( kv ) )
			{
				url += "?" + kv.substring( 0, kv.length() - 1 );
			}
		}
		
		return get( url );
	}

	private static String post( String url, List<NameValuePair> params )
	{
		Log.d( TAG, "post url=" + url );
		Log.d( TAG, "post dat=" + params.toString() );

		HttpPost post = new HttpPost( url );
		HttpClient client = new DefaultHttpClient();

		try
		{
			// Encodes the pairs as an application/x-www-form-urlencoded body in UTF-8.
			post.setEntity( new UrlEncodedFormEntity( params, HTTP.UTF_8 ) );
			HttpResponse response = client.execute( post );
			// Only status 200 yields a body; any other status falls through to the null return.
			if ( response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
			{
				return getContent( response.getEntity() );
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
		finally
		{
			// Runs on every path, including the successful return, so the request is aborted and
			// this call's client releases its connections.
			post.abort();
			client.getConnectionManager().shutdown();
		}

		return null;
	}

	private static String get( String uri )
	{
		Log.d( TAG, "get url=" + uri );

		HttpGet getter = new HttpGet( uri );
		HttpClient client = new DefaultHttpClient();
		
		try 
		{
			HttpResponse response = client.execute( getter );
			if ( response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
			{
				return getContent( response.getEntity() );
			}
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			getter.abort();
			client.getConnectionManager().shutdown();
		}

		return null;
	}

	/**
	 * Returns an empty string, not null, when the entity is missing or cannot be read. Callers of
	 * get and post therefore see null only for a failed request and "" for a missing or unreadable
	 * body.
	 */
	private static String getContent( HttpEntity entity )
	{
		String ret = "";
		if ( entity != null )
		{
			try
			{
				ret = EntityUtils.toString( entity, HTTP.UTF_8 );
			}
			catch( Exception ex )
			{
				ex.printStackTrace();
			}
		}

		return ret;
	}
}
