/*
 * Builds an SMS code request: the LURLInterface endpoint plus a one-entry map of the mobile
 * number, without a result bean class.
 */
package cn.norlevel.protocol;

import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;

public class SmsCodeRun extends QuickRunObjectBase {

	public SmsCodeRun(final String mobile) {
		super(LURLInterface.GET_SMS_CODE(), new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
			{
				put("mobile", mobile);

			}
		});
	}

}
