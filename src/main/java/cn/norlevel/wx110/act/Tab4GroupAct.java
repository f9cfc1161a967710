/*
 * Tab group whose first child page is Tab4HomeAct.
 */
package cn.norlevel.wx110.act;

import com.norlevel.tab.MyActTabGroupBaseAbs;

public class Tab4GroupAct extends MyActTabGroupBaseAbs {

    @Override
    protected Class<?> getFirstChildTabActCls() {
        return Tab4HomeAct.class;
    }
}
