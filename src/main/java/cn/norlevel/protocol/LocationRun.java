/*
 * Asks the local-round endpoint for the people and devices around a point at a given zoom and has
 * the reply parsed into LocationResultBean, a list of LocationItem records. LocationItem also
 * supplies a map LatLng and a cached string form. Location_AllRun reuses it for its round list.
 */
package cn.norlevel.protocol;

import com.amap.api.maps.model.LatLng;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.protocolbase.QuickRunObjectBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class LocationRun extends QuickRunObjectBase {

	public LocationRun(final double lng,final double lat,final float zoom) {
		super(LURLInterface.GET_LOCAL_ROUND(), new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

			{
				// Coordinates and zoom go as String.valueOf text, e.g. lat 39.9 gives "39.9" and
				// zoom 15f gives "15.0".
				put("lng", String.valueOf(lng));
				put("lat", String.valueOf(lat));
				put("zoom", String.valueOf(zoom));
			}
		}, LocationResultBean.class);

	}

	public static class LocationResultBean extends HttpResultBeanBase {

		/**
		 * Starts as an empty list, so getList returns a list when nothing was set; setList can
		 * still replace it with null.
		 */
		private List<LocationItem> list = new Stack<>();

		public List<LocationItem> getList() {
			return list;
		}

		public void setList(List<LocationItem> list) {
			this.list = list;
		}
	}

	
	public static class LocationItem implements Serializable {
		private String AVATAR_PATH;
		private String GEOHASH;
		private String USER_ID;
		private String ROLES_NAME;
		private String ROLES_ID;
		private String ACCOUNT_NAME;
		private String MOBILE_NO;
		private String ID_NAME;

		public String getROLES_NAME() {
			return ROLES_NAME;
		}

		public void setROLES_NAME(String ROLES_NAME) {
			this.ROLES_NAME = ROLES_NAME;
		}

		public String getGEOHASH() {
			return GEOHASH;
		}

		public void setGEOHASH(String GEOHASH) {
			this.GEOHASH = GEOHASH;
		}

		public String getAVATAR_PATH() {
			return AVATAR_PATH;
		}

		public void setAVATAR_PATH(String AVATAR_PATH) {
			this.AVATAR_PATH = AVATAR_PATH;
		}

		public String getMOBILE_NO() {
			return MOBILE_NO;
		}

		public void setMOBILE_NO(String MOBILE_NO) {
			this.MOBILE_NO = MOBILE_NO;
		}

		/**
		 * Both stay 0.0 unless set.
		 */
		private double lng;
		private double lat;

		public double getLng() {
			return lng;
		}

		public void setLng(double lng) {
			this.lng = lng;
		}

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public String getUSER_ID() {
			return USER_ID;
		}

		public void setUSER_ID(String USER_ID) {
			this.USER_ID = USER_ID;
		}

		public String getROLES_ID() {
			return ROLES_ID;
		}

		public void setROLES_ID(String ROLES_ID) {
			this.ROLES_ID = ROLES_ID;
		}

		public String getACCOUNT_NAME() {
			return ACCOUNT_NAME;
		}

		public void setACCOUNT_NAME(String ACCOUNT_NAME) {
			this.ACCOUNT_NAME = ACCOUNT_NAME;
		}

		public String getID_NAME() {
			return ID_NAME;
		}

		public void setID_NAME(String ID_NAME) {
			this.ID_NAME = ID_NAME;
		}

		public LatLng getPosition() {
			// LatLng takes latitude first, so the order here is lat then lng; swapping them would
			// swap the axes on the map.
			return new LatLng(this.getLat(), this.getLng());
		}

		@Override
		public String toString() {
			// The text is built on the first call and reused, so setter calls made afterwards do
			// not change it; null fields append as "null".
			if (sb.length() > 0)
				return sb.toString();
			sb.append(AVATAR_PATH);
			sb.append(GEOHASH);
			sb.append(USER_ID);
			sb.append(ROLES_ID);
			sb.append(ACCOUNT_NAME);
			sb.append(MOBILE_NO);
			sb.append(ID_NAME);
			return sb.toString();
		}

		/**
		 * Initialised at construction even though declared after toString, so the first toString
		 * call finds it empty.
		 */
		private StringBuffer sb = new StringBuffer();

	}
}
