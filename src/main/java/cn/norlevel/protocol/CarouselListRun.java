/*
 * Requests the carousel endpoint with no parameters and has the reply parsed into NewsListRun's
 * result bean type.
 */
package cn.norlevel.protocol;

import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;

public class  CarouselListRun extends QuickRunObjectBase {

    public CarouselListRun() {
        super(LURLInterface.GET_CAROUSEL(), new HashMap<String, String>() {
            private static final long serialVersionUID = 1L;

        }, NewsListRun.NewsResultBean.class);
    }


}
