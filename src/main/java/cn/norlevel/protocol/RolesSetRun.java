/*
 * Builds a role-setting request from the LURLInterface endpoint and a map holding the three
 * arguments under their own keys, passing no result bean class.
 */
package cn.norlevel.protocol;

import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;

/**
 * 设置角色
 */
public class RolesSetRun extends QuickRunObjectBase {

	public RolesSetRun(final  String roleid ,final String police_no,final String dep_type1) {
		super(LURLInterface.GET_ROLES_SET(), new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
			{
				put("roleid", roleid);
				put("police_no", police_no);
				put("dep_type1", dep_type1);
			}
		});
	}

}
