/*
 * Submits a report to the report-create endpoint as a field map instead of plain parameters.
 * IdentityHashMap matches keys by reference, so one field name may appear several times as
 * distinct String objects.
 */
package cn.norlevel.protocol;

import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.IdentityHashMap;

public class CreateReportRun extends QuickRunObjectBase {

    public CreateReportRun(IdentityHashMap<String, Object> fileds) {
        super(LURLInterface.GET_CreateReport_Upload(), null, fileds,
                CreateReportResultBean.class);
    }


    public static class CreateReportResultBean extends HttpResultBeanBase {
    }
}
