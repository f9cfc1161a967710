/*
 * Huawei push receiver whose onToken callback reads the belongId string from the extras bundle
 * passed with the token.
 */
package cn.norlevel.wx110.act;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;

/**
 * 华为推送接收消息的Receiver.</br>
 */
public class MyHuaweiReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        extras.getString("belongId");
    }
}
