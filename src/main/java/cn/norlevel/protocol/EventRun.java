package cn.norlevel.protocol;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;

/**
 * 事件; only the item type is used, as the event list of Location_AllRun.
 */
public class EventRun {

	public static class EventItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private String eventId;
		private String name;
		private String description;
		private String path;
		private double lng;
		private double lat;

		public String getEventId() {
			return eventId;
		}

		public void setEventId(String eventId) {
			this.eventId = eventId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public void setLng(double lng) {
			this.lng = lng;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public LatLng getPosition() {
			return new LatLng(lat, lng);
		}

		/**
		 * Built anew on each call, so EventTools sees any change of the event.
		 */
		@Override
		public String toString() {
			return eventId + name + description + path + lng + lat;
		}
	}
}
