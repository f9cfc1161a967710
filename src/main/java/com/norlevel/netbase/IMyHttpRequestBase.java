package com.norlevel.netbase;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Cookie handling and resource release shared by request types. Call close when finished.
 */
public interface IMyHttpRequestBase {

	
	/** 如果中间有存取
	 * 添加请求之前的Cookies
	 * @param cookie
	 */
	public void addRequestCookie(final Cookie cookie);
	
	
	/**获取之前的Cookies
	 * @return 
	 */
	public List<Cookie> getResponseCookies();
	
	/**
	 * 关闭资源
	 */
	public void close();
	
	
}
