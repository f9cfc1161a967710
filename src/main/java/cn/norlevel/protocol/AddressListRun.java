/*
 * Requests the common-area list from LURLInterface.GET_ADDRESS_LIST() with an empty form and has
 * the reply parsed into AddressListResultBean. Its list holds one AddressListItem per area, with
 * id, name, icon and link.
 */
package cn.norlevel.protocol;

import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * 常用地区
 */
public class AddressListRun extends QuickRunObjectBase {

	/**
	 * Sends no parameters.
	 */
	public AddressListRun() {
		super(LURLInterface.GET_ADDRESS_LIST(), new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

		}, AddressListResultBean.class);
	}

	public static class AddressListItem {

		private String ID;
		private String NAME;
		private String ICON;
		private String URL;

		public String getID() {
			return ID;
		}

		public void setID(String iD) {
			ID = iD;
		}

		public String getNAME() {
			return NAME;
		}

		public void setNAME(String nAME) {
			NAME = nAME;
		}

		public String getICON() {
			return ICON;
		}

		public void setICON(String iCON) {
			ICON = iCON;
		}

		public String getURL() {
			return URL;
		}

		public void setURL(String uRL) {
			URL = uRL;
		}
	}

	public static class AddressListResultBean extends HttpResultBeanBase {
		/**
		 * Starts as an empty list, so a reply with no list key still gives an empty list rather
		 * than null.
		 */
		private List<AddressListItem> list = new Stack<AddressListItem>();

		public List<AddressListItem> getList() {
			return list;
		}

		public void setList(List<AddressListItem> list) {
			this.list = list;
		}
	}
}
