package com.norlevel.netbase;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * GET requests under the IMyHttpRequestBase cookie and close contract. Each method returns the
 * same response in a different form: bytes, entity or raw response.
 */
public interface IMyHttpGetBase extends IMyHttpRequestBase {
	

	/**
	 * 获取资源字节正文
	 * @param url 协议或地址
	 * @param parm 参数
	 */
	public byte[] getHttpToByte(final String url, final Map<String, String> parm);
	
	/**
	 * 获取资源实体
	 * @param url 协议或地址
	 * @param parm 参数
	 */
	public HttpEntity getHttpToEntity(final String url, final Map<String, String> parm);
	
	/**
	 * 获取资源响应
	 * @param url 协议或地址
	 * @param parm 参数
	 */
	public HttpResponse getHttpToResponse(final String url, final Map<String, String> parm);
	
}
