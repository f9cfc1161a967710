// Stand-in for the JPush SDK's CustomMessage: the text of a custom (pass-through) message.
package cn.jpush.android.api;

public class CustomMessage {
	public String message;
}
