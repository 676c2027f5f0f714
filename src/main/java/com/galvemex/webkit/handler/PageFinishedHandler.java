/*
 * Called once per load, when progress first reaches 100.
 */
package com.galvemex.webkit.handler;

/*
 * 页面加载完毕
 * */
public interface PageFinishedHandler
{
	public void handle() throws Exception;
}
