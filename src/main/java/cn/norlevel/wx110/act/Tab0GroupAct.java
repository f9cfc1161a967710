/*
 * Supplies Tab0HomeAct as the first child activity of this tab group.
 */
package cn.norlevel.wx110.act;

import com.norlevel.tab.MyActTabGroupBaseAbs;

public class Tab0GroupAct extends MyActTabGroupBaseAbs {
	@Override
	protected Class<?> getFirstChildTabActCls() {
		return Tab0HomeAct.class;
	}
}
