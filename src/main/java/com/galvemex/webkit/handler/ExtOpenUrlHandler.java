/*
 * Takes over a navigation; returning true stops the view from loading it.
 */
package com.galvemex.webkit.handler;

/*
 * 外部打开网页的处理器
 * */
public interface ExtOpenUrlHandler
{
	public boolean handle( String url ) throws Exception;
}
