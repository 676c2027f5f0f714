/*
 * Hands URLs that other apps should open to those apps instead of loading them. matchHandler tries
 * the dial-link check first and then the chat-link check. Each check returns true once its prefix
 * matches, even if starting the activity throws.
 */
package com.galvemex.webkit.ext;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class WebViewExtend 
{
	public static boolean matchHandler( Context context, String url )
	{
        return handleTel( context, url ) || handleQQ( context, url );
	}

	/*
	 * tel
	 */
    private static boolean handleTel( Context context, String url )
    {
    	if ( !url.startsWith("tel:") )
    	{
    		return false;
    	}
    	
    	try 
    	{
			Intent intent = new Intent( Intent.ACTION_DIAL, Uri.parse(url) );
			context.startActivity( intent );
		} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		} 
    	
    	return true;
    }    
    
	/*
	 * QQ
	 */
    private static boolean handleQQ( Context context, String url )
    {
    	if ( !url.startsWith( "http://wpa.qq.com/msgrd" ) )
        {
        	return false;
        }
    	
    	try 
    	{
    		Uri h5Uri = Uri.parse( url );
			String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=%s";
			// The web link's uin query parameter fills the %s in the app-scheme URL.
			qqUrl = String.format( qqUrl, h5Uri.getQueryParameter( "uin" ) );

			Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(qqUrl) );
			context.startActivity( intent );
		} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
    	
    	return true;
    }
}
