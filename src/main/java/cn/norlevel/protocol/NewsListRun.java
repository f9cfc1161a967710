/*
 * Requests one page of news from LURLInterface.GET_GET_NEWS_LIST() and has the reply parsed into
 * NewsResultBean. The bean keeps the items in reply order and adds two read helpers over them: the
 * list of picture addresses and a bounds-checked lookup by position.
 */
package cn.norlevel.protocol;

import com.alibaba.fastjson.annotation.JSONField;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * 资讯列表
 */
public class NewsListRun extends QuickRunObjectBase {

	/**
	 * Requests one page of news; count is the page size as text.
	 */
	public NewsListRun(final int page, final String count) {
		super(LURLInterface.GET_GET_NEWS_LIST(), new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
			{
				// The page goes as decimal text, so page 2 with count "10" sends page=2 and
				// count=10.
				put("page", String.valueOf(page));
				put("count", count);
			}
		}, NewsResultBean.class);
	}

	public static class NewsItem {

		private String ID;
		private String TITLE;
		private String PIC;
		private String CREATE_TIME;
		private String detailUrl;

		public String getID() {
			return ID;
		}

		public void setID(String iD) {
			ID = iD;
		}

		public String getTITLE() {
			return TITLE;
		}

		public void setTITLE(String tITLE) {
			TITLE = tITLE;
		}

		public String getPIC() {
			return PIC;
		}

		public void setPIC(String pIC) {
			PIC = pIC;
		}

		public String getCREATE_TIME() {
			return CREATE_TIME;
		}

		public void setCREATE_TIME(String cREATE_TIME) {
			CREATE_TIME = cREATE_TIME;
		}

		public String getDetailUrl() {
			return detailUrl;
		}

		public void setDetailUrl(String detailUrl) {
			this.detailUrl = detailUrl;
		}
	}

	/**
	 * Also the reply of CarouselListRun, whose pictures feed the banner.
	 */
	public static class NewsResultBean extends HttpResultBeanBase {
		/**
		 * Starts empty, so getPicList and getIndex also work on a reply without a list key.
		 */
		private List<NewsItem> list = new Stack<NewsItem>();

		public List<NewsItem> getList() {
			return list;
		}

		public void setList(List<NewsItem> list) {
			this.list = list;
		}

		/**
		 * The items' PIC in list order.
		 */
		@JSONField(serialize = false)
		public List<String> getPicList() {
			// serialize = false keeps this derived list out of fastjson output. An item without a
			// picture adds null, so the result has one entry per item.
			List<String> picList = new ArrayList<String>();
			for (NewsItem item : list) {
				picList.add(item.getPIC());
			}
			return picList;
		}

		/**
		 * Returns null when index is out of range.
		 */
		public NewsItem getIndex(int index) {
			// With three items, index 3 or -1 returns null, and 0 to 2 return the item.
			if (index < 0 || index >= list.size())
				return null;
			return list.get(index);
		}
	}
}
