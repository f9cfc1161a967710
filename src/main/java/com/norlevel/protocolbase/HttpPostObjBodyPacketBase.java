/*
 * Form packet that always carries a token from DataInstance and os=ANDROID, merged with the
 * caller's fields. It hands the upload map back exactly as it was passed in.
 */
package com.norlevel.protocolbase;

import android.os.Build;

import cn.norlevel.entity.DataInstance;
import cn.norlevel.wx110.act.MyApplet;

import com.norlevel.utils.MyDeviceBaseUtils;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

class HttpPostObjBodyPacketBase implements IHttpPacketBase {

	private static String Platform = Build.VERSION.RELEASE;// 系统版本号
	private static int Width = MyDeviceBaseUtils.getScreenW();
	private static int Height = MyDeviceBaseUtils.getScreenH();

	private static int ClientVersionCode = MyDeviceBaseUtils.getCurrAppCode(MyApplet.getInstance());
	private static String DeviceId = MyDeviceBaseUtils.getDeviceId(MyApplet.getInstance());

	
	private Map<String, String> dataBody = null;
	/**
	 * IdentityHashMap matches keys by reference, so two distinct String objects with equal text
	 * can each hold their own entry.
	 */
	private IdentityHashMap<String, Object> fileBody;

	public HttpPostObjBodyPacketBase(Map<String, String> dataBody, IdentityHashMap<String, Object> fileBody) {
		this.dataBody = dataBody;
		this.fileBody = fileBody;
	}

	@Override
	public Map<String, String> getDataPacket() {
		// A new map is built on each call, and the caller's dataBody is only read. Caller entries
		// are copied after the defaults, so dataBody {os=IOS, page=2} yields os=IOS and page=2,
		// plus the token.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", DataInstance.getInstance().getToken());
		map.put("os", "ANDROID");

		if (dataBody != null) {
			for (Map.Entry<String, String> entry : dataBody.entrySet()) {
				map.put(entry.getKey(), entry.getValue());
			}
		}
		return map;
	}

	@Override
	public IdentityHashMap<String, Object> getUploadPacket() {
		return fileBody;
	}

}
