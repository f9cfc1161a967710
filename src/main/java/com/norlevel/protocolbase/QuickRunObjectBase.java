package com.norlevel.protocolbase;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A request from plain maps: text fields, and optional file parts sent as multipart.
 */
public class QuickRunObjectBase extends QuickRunBase {

	public QuickRunObjectBase(String httpAdress, Map<String, String> dataBody) {
		this(httpAdress, dataBody, null, null);
	}

	public QuickRunObjectBase(String httpAdress, Map<String, String> dataBody, Class<? extends HttpResultBeanBase> cls) {
		this(httpAdress, dataBody, null, cls);
	}

	public QuickRunObjectBase(String httpAdress, Map<String, String> dataBody, IdentityHashMap<String, Object> fileBody,
			Class<? extends HttpResultBeanBase> cls) {
		super(httpAdress, new HttpPostObjBodyPacketBase(dataBody, fileBody), cls);
	}
}
