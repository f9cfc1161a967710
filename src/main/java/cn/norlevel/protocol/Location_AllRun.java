/*
 * Fetches role counts, events and nearby people for a point, zoom and role filter from the
 * all-filter-data endpoint. The reply is parsed into one bean holding three lists whose element
 * types come from RolesCountRun, EventRun and LocationRun.
 */
package cn.norlevel.protocol;

import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class Location_AllRun extends QuickRunObjectBase {

	public Location_AllRun(final String roles, final double lng, final double lat, final float zoom) {
		super(LURLInterface.GET_LOCAL_DATA(), new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

			{
				put("lng", String.valueOf(lng));
				put("lat", String.valueOf(lat));
				put("zoom", String.valueOf(zoom));
                // String.valueOf returns a String argument unchanged, except that null turns into
                // the text "null".
                put("roles", String.valueOf(roles));
            }
		}, LocationAllResultBean.class);

	}

	public static class LocationAllResultBean extends HttpResultBeanBase {

        /**
         * Each list starts empty, so the getters return an empty list rather than null until a
         * setter replaces it.
         */
        private List<RolesCountRun.RolesCountItem> rosecount = new Stack<>();
        private List<EventRun.EventItem> event = new Stack<>();
        private List<LocationRun.LocationItem> round = new Stack<>();

        public List<RolesCountRun.RolesCountItem> getRosecount() {
            return rosecount;
        }

        public void setRosecount(List<RolesCountRun.RolesCountItem> rosecount) {
            this.rosecount = rosecount;
        }

        public List<EventRun.EventItem> getEvent() {
            return event;
        }

        public void setEvent(List<EventRun.EventItem> event) {
            this.event = event;
        }

        public List<LocationRun.LocationItem> getRound() {
            return round;
        }

        public void setRound(List<LocationRun.LocationItem> round) {
            this.round = round;
        }
    }

}
