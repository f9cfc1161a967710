/*
 * Builds the request for one page of event records filtered by status, and declares the result
 * beans. The constructor hands the base class the endpoint from LURLInterface, a parameter map and
 * RecoredEventResultBean.class, whose list holds RecoredEventItem entries.
 */
package cn.norlevel.protocol;

import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * 获取事件记录
 */
public class RecoredEventRun extends QuickRunObjectBase {

	/**
	 * Requests one page of event records filtered by status. Page size is fixed at 10.
	 */
	public RecoredEventRun(final int page, final String status) {
		// The parameters are final so the anonymous map's initializer block can read them; HashMap
		// accepts a null status as a value.
		super(LURLInterface.GET_REPORT_EVENT(), new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
			{
				put("status", status);
				// Both numbers go out as strings: page 3 is sent as "3", and count as "10".
				put("count", String.valueOf(10));
				put("page", String.valueOf(page));
			}
		},RecoredEventResultBean.class);
	}

	public static class RecoredEventItem {

		private String STATUS_TXT;
		private String CREATE_TIME_YMD;
		private String CONTENT;
		private String STATUS;
		private String EVENT_LOCATION_NAME;
		/**
		 * Latitude and longitude are primitives, so an item whose setters are never called reads
		 * 0.0, not null.
		 */
		private double EVENT_LOCATION_LATITUDE;
		private double EVENT_LOCATION_LONGITUDE;
		private String URL;

		public String getCREATE_TIME_YMD() {
			return CREATE_TIME_YMD;
		}

		public void setCREATE_TIME_YMD(String cREATE_TIME_YMD) {
			CREATE_TIME_YMD = cREATE_TIME_YMD;
		}

		public String getCONTENT() {
			return CONTENT;
		}

		public void setCONTENT(String cONTENT) {
			CONTENT = cONTENT;
		}

		public String getSTATUS() {
			return STATUS;
		}

		public void setSTATUS(String sTATUS) {
			STATUS = sTATUS;
		}

		public String getEVENT_LOCATION_NAME() {
			return EVENT_LOCATION_NAME;
		}

		public void setEVENT_LOCATION_NAME(String eVENT_LOCATION_NAME) {
			EVENT_LOCATION_NAME = eVENT_LOCATION_NAME;
		}

		public double getEVENT_LOCATION_LATITUDE() {
			return EVENT_LOCATION_LATITUDE;
		}

		public void setEVENT_LOCATION_LATITUDE(double eVENT_LOCATION_LATITUDE) {
			EVENT_LOCATION_LATITUDE = eVENT_LOCATION_LATITUDE;
		}

		public double getEVENT_LOCATION_LONGITUDE() {
			return EVENT_LOCATION_LONGITUDE;
		}

		public void setEVENT_LOCATION_LONGITUDE(double eVENT_LOCATION_LONGITUDE) {
			EVENT_LOCATION_LONGITUDE = eVENT_LOCATION_LONGITUDE;
		}

		public String getURL() {
			return URL;
		}

		public void setURL(String uRL) {
			URL = uRL;
		}
		

		public String getSTATUS_TXT() {
			return STATUS_TXT;
		}

		public void setSTATUS_TXT(String sTATUS_TXT) {
			STATUS_TXT = sTATUS_TXT;
		}
	}

	public static class RecoredEventResultBean extends HttpResultBeanBase {
		/**
		 * Starts as an empty Stack, so getList is non-null until setList replaces it; the getter
		 * returns this same list object, not a copy.
		 */
		private List<RecoredEventItem> list = new Stack<RecoredEventItem>();

		public List<RecoredEventItem> getList() {
			return list;
		}

		public void setList(List<RecoredEventItem> list) {
			this.list = list;
		}
	}

}
