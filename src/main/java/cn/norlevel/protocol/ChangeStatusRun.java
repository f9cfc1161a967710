/*
 * Sends a status value and a call id to the change-status endpoint; the call id travels under the
 * key "id", not "callid".
 */
package cn.norlevel.protocol;

import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;

public class  ChangeStatusRun extends QuickRunObjectBase {

    public ChangeStatusRun(final String status,final String callid) {
        super(LURLInterface.GET_CHANGE_STATUS(), new HashMap<String, String>() {
            private static final long serialVersionUID = 1L;

            {
                put("status", status);
                put("id", callid);

            }
        });
    }


}
