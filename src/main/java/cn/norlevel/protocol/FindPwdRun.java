/*
 * Sends mobile number, verification code and new password to the find-password endpoint as three
 * string parameters, with no result bean class given.
 */
package cn.norlevel.protocol;

import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;

public class  FindPwdRun extends QuickRunObjectBase {

    public FindPwdRun(final String mobile,final String code,final String pwd) {
        super(LURLInterface.GET_URL_FIND_PWD(), new HashMap<String, String>() {
            private static final long serialVersionUID = 1L;

            {
                put("mobile", mobile);
                put("code", code);
                put("pwd", pwd);

            }
        });
    }


}
