/*
 * Tab group host whose first child activity is Tab2HomeAct.
 */
package cn.norlevel.wx110.act;

import com.norlevel.tab.MyActTabGroupBaseAbs;

public class Tab2GroupAct extends MyActTabGroupBaseAbs {
	@Override
	protected Class<?> getFirstChildTabActCls() {
		return Tab2HomeAct.class;
	};
}
