/*
 * Tab group host whose first child activity is Tab3HomeAct.
 */
package cn.norlevel.wx110.act;

import com.norlevel.tab.MyActTabGroupBaseAbs;

public class Tab3GroupAct extends MyActTabGroupBaseAbs {
	@Override
	protected Class<?> getFirstChildTabActCls() {
		return Tab3HomeAct.class;
	};
}
