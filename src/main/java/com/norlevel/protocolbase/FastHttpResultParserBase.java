/*
 * Parses a JSON response body with fastjson into cls, or into HttpResultBeanBase when cls is null.
 * It returns a default-constructed HttpResultBeanBase if parsing throws.
 */
package com.norlevel.protocolbase;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

public class FastHttpResultParserBase implements IHttpParserBase {
	private Class<? extends HttpResultBeanBase> cls = null;
	
	public FastHttpResultParserBase(Class<? extends HttpResultBeanBase> cls){
		this.cls = cls;
	}

	@Override
	public HttpResultBeanBase parserResult(String httpResult) {
		if(cls == null)
			cls = HttpResultBeanBase.class;
		HttpResultBeanBase result;
		try {
			// InitStringFieldAsEmpty gives string fields that the JSON omits the value "" instead
			// of null.
			result = JSON.parseObject(httpResult, cls,Feature.InitStringFieldAsEmpty);
		} catch (Exception e) {
			result = new HttpResultBeanBase();
			Log.i("TAG", "ddd");
		}
		
		return  result;
	}

}
