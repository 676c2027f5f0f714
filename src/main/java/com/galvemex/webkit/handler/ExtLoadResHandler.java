/*
 * Supplies a resource for a URL; null or an exception means a normal load.
 */
package com.galvemex.webkit.handler;

import com.galvemex.webkit.entity.ResResponse;

/*
 * 外部加载网页资源的处理器
 * */
public interface ExtLoadResHandler
{
	public ResResponse handle( String url ) throws Exception;
}
