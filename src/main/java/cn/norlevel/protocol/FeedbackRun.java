/*
 * Posts one free-text content parameter to the feedback endpoint, using the base constructor
 * without a result bean class.
 */
package cn.norlevel.protocol;

import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;

public class  FeedbackRun extends QuickRunObjectBase {

    public FeedbackRun(final String content) {
        super(LURLInterface.GET_URL_FEEDBACK(), new HashMap<String, String>() {
            private static final long serialVersionUID = 1L;

            {
                put("content", content);

            }
        });
    }


}
