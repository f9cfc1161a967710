/*
 * Tab group host whose first child activity is Tab1HomeAct.
 */
package cn.norlevel.wx110.act;

import com.norlevel.tab.MyActTabGroupBaseAbs;

public class Tab1GroupAct extends MyActTabGroupBaseAbs {
	@Override
	protected Class<?> getFirstChildTabActCls() {
		return Tab1HomeAct.class;
	};
}
