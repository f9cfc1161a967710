/*
 * Builds a push-id upload request from the LURLInterface endpoint and a one-entry map holding the
 * id under "pushid", with no result bean class.
 */
package cn.norlevel.protocol;

import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;

/**
 * 上传PUSHID 
 */
public class UploadPushIdRun  extends QuickRunObjectBase {

	public UploadPushIdRun(final String  pushid ) {

		super(LURLInterface.GET_UploadPushId(), new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
			{
				put("pushid", pushid);
			}
		});
	}
}
