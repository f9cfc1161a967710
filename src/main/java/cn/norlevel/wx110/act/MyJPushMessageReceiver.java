/*
 * JPush message receiver with no overrides, so it keeps every JPushMessageReceiver default
 * callback.
 */
package cn.norlevel.wx110.act;

import cn.jpush.android.service.JPushMessageReceiver;

public class MyJPushMessageReceiver extends JPushMessageReceiver {

}
