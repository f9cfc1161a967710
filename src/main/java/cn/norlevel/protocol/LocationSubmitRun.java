/*
 * Posts longitude, latitude and time to the location-submit endpoint exactly as the caller
 * formatted them; no conversion or checking happens here.
 */
package cn.norlevel.protocol;

import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;

public class  LocationSubmitRun extends QuickRunObjectBase {

    public LocationSubmitRun(final String lng,final String lat,final String time) {
        super(LURLInterface.GET_LOCATION_SUBMIT(), new HashMap<String, String>() {
            private static final long serialVersionUID = 1L;

            {
                put("lng", lng);
                put("lat", lat);
                put("time", time);

            }
        });
    }


}
