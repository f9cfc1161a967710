package com.norlevel.protocolbase;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The flat answer of every request: code and msg, the subclasses add their fields.
 */
public class HttpResultBeanBase implements IResultCode {
	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@JSONField(serialize = false)
	public boolean isOK() {
		return code == CODE_200;
	}

	/** 会话已结束 **/
	@JSONField(serialize = false)
	public boolean is201() {
		return code == 201;
	}

	/** 排队中 **/
	@JSONField(serialize = false)
	public boolean is300() {
		return code == 300;
	}
}
