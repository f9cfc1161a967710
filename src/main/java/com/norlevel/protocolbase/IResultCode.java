/*
 * Numeric result codes 200 and 801, each marked for fastjson not to serialize.
 */
package com.norlevel.protocolbase;

import com.alibaba.fastjson.annotation.JSONField;

public interface IResultCode {
	@JSONField(serialize = false)
	public static final int CODE_200 = 200;

	@JSONField(serialize = false)
	public static final int CODE_801 = 801;	
}
