/*
 * Builds an HttpRunBase with a fastjson parser for cls, using a token-and-os packet when packets
 * is null.
 */
package com.norlevel.protocolbase;

public  class QuickRunBase extends HttpRunBase {
	
	public QuickRunBase(final String httpAdress, final IHttpPacketBase packets, Class<? extends HttpResultBeanBase> cls) {
		super(httpAdress,packets==null?new HttpPostObjBodyPacketBase(null ,null):packets , new FastHttpResultParserBase(cls));
	}

	
}
