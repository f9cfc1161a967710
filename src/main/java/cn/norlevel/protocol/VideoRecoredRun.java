/*
 * Builds the request for one page of video records and declares the beans for its result. The
 * constructor passes the LURLInterface endpoint, a map with a fixed count of 10 and the page
 * number, and VideoRecoredResultBean.class. Each VideoRecoredItem holds phone, name, status and
 * handler fields as strings plus a nested startEndItem; VideoDealRun reuses the same result bean.
 */
package cn.norlevel.protocol;

import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * 获取视频数据
 */
public class VideoRecoredRun extends QuickRunObjectBase {

	public VideoRecoredRun(final int page) {
		super(LURLInterface.GET_VIDEO_RECORED(), new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
			{
				// Page size is fixed: count is always "10", and page 2 goes out as "2". Only page
				// and count are sent, with no status filter.
				put("count", String.valueOf(10));
				put("page", String.valueOf(page));
			}
		}, VideoRecoredResultBean.class);
	}


	/**
	 * Holds a start and end time as plain strings; no format is checked here.
	 */
	public static class startEndItem {

		private String START_TIME;
		private String END_TIME;

		public String getSTART_TIME() {
			return START_TIME;
		}

		public void setSTART_TIME(String sTART_TIME) {
			START_TIME = sTART_TIME;
		}

		public String getEND_TIME() {
			return END_TIME;
		}

		public void setEND_TIME(String eND_TIME) {
			END_TIME = eND_TIME;
		}

	}

	public static class VideoRecoredItem {

		private String MOBILE_NO;
		private String ID_NAME;
		private String STATUS_TXT;
		private String DEAL_ACCOUNT_NAME;
		private String DEAL_ID_NAME;
		private String POLICE_ACCOUNT_NAME;
		private String POLICE_ID_NAME;
		private String STATUS;
		private String REQUEST_TIME;
		/**
		 * A nested object rather than a string; it stays null when setStartEnd is never called, so
		 * callers must check it before reading its times.
		 */
		private startEndItem startEnd;

		public String getMOBILE_NO() {
			return MOBILE_NO;
		}

		public void setMOBILE_NO(String mOBILE_NO) {
			MOBILE_NO = mOBILE_NO;
		}

		public String getID_NAME() {
			return ID_NAME;
		}

		public void setID_NAME(String iD_NAME) {
			ID_NAME = iD_NAME;
		}

		public String getSTATUS_TXT() {
			return STATUS_TXT;
		}

		public void setSTATUS_TXT(String sTATUS_TXT) {
			STATUS_TXT = sTATUS_TXT;
		}

		public String getDEAL_ACCOUNT_NAME() {
			return DEAL_ACCOUNT_NAME;
		}

		public void setDEAL_ACCOUNT_NAME(String dEAL_ACCOUNT_NAME) {
			DEAL_ACCOUNT_NAME = dEAL_ACCOUNT_NAME;
		}

		public String getDEAL_ID_NAME() {
			return DEAL_ID_NAME;
		}

		public void setDEAL_ID_NAME(String dEAL_ID_NAME) {
			DEAL_ID_NAME = dEAL_ID_NAME;
		}

		public String getPOLICE_ACCOUNT_NAME() {
			return POLICE_ACCOUNT_NAME;
		}

		public void setPOLICE_ACCOUNT_NAME(String pOLICE_ACCOUNT_NAME) {
			POLICE_ACCOUNT_NAME = pOLICE_ACCOUNT_NAME;
		}

		public String getPOLICE_ID_NAME() {
			return POLICE_ID_NAME;
		}

		public void setPOLICE_ID_NAME(String pOLICE_ID_NAME) {
			POLICE_ID_NAME = pOLICE_ID_NAME;
		}

		

		public String getSTATUS() {
			return STATUS;
		}

		public void setSTATUS(String sTATUS) {
			STATUS = sTATUS;
		}

		public String getREQUEST_TIME() {
			return REQUEST_TIME;
		}

		public void setREQUEST_TIME(String rEQUEST_TIME) {
			REQUEST_TIME = rEQUEST_TIME;
		}

		public startEndItem getStartEnd() {
			return startEnd;
		}

		public void setStartEnd(startEndItem startEnd) {
			this.startEnd = startEnd;
		}

		

	}

	public static class VideoRecoredResultBean extends HttpResultBeanBase {
		/**
		 * Starts as an empty Stack, so getList is non-null until setList replaces it, possibly
		 * with null. VideoDealRun's results use this same bean.
		 */
		private List<VideoRecoredItem> list = new Stack<VideoRecoredItem>();

		public List<VideoRecoredItem> getList() {
			return list;
		}

		public void setList(List<VideoRecoredItem> list) {
			this.list = list;
		}
	}

}
