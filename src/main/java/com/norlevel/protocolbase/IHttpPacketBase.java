/*
 * Supplies a request's form fields and its upload entries to the HTTP layer.
 */
package com.norlevel.protocolbase;

import java.util.IdentityHashMap;
import java.util.Map;

public interface IHttpPacketBase {
	
	public Map<String, String> getDataPacket();
	
	public IdentityHashMap<String, Object> getUploadPacket();
}
