/*
 * Builds a request to the certification endpoint carrying ID name, ID number, mobile and code as
 * string parameters, with no result bean class given to the base constructor.
 */
package cn.norlevel.protocol;

import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;

public class  AuthRun extends QuickRunObjectBase {

    public AuthRun(final String idname,final String idno,final String mobile,final String code) {
        super(LURLInterface.GET_AUTH(), new HashMap<String, String>() {
            private static final long serialVersionUID = 1L;

            {
                put("idname", idname);
                put("idno", idno);
                put("mobile", mobile);
                put("code", code);

            }
        });
    }


}
