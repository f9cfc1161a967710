/*
 * Shows a tab page titled 警务大厅 that inflates act_tab4 under the user-info nav bar with no back
 * button. It sends no requests, so its HTTP result handler is empty.
 */
package cn.norlevel.wx110.act;

import android.os.Bundle;

import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.tab.HttpMyActTabChildBase;

public class Tab4HomeAct extends HttpMyActTabChildBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addNavWithUserInfo("警务大厅");
        hideBackNav();
        addViewFillInRoot(R.layout.act_tab4);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onHttpResult(int requestId, HttpResultBeanBase responseInfo, Object userObj) {
    }

}
