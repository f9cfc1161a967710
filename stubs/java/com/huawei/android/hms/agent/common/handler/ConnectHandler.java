// Stand-in for Huawei's HMSAgent ConnectHandler: the result of HMSAgent.connect.
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
	void onConnect(int rst);
}
