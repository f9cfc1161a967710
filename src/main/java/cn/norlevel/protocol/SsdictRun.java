/*
 * Builds a dictionary lookup request keyed by type and id, and declares its result beans:
 * SsdictResultBean holds a list of ItemSsdict id/value pairs, which PopupDialogGrid shows by
 * VALUE.
 */
package cn.norlevel.protocol;

import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * GET_URL_dict
 */
public class SsdictRun extends QuickRunObjectBase {

	public SsdictRun(final String type,final String id) {
		super(LURLInterface.GET_URL_dict(), new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

			{
				// Both arguments go in as given; a null id or type is stored as a null map value.
				put("id", id);
				put("type", type);
			}
		}, SsdictResultBean.class);
	}

	public static class ItemSsdict {

		private String ID;
		private String VALUE;

		public ItemSsdict() {
		}
		public String getID() {
			return ID;
		}
		public void setID(String iD) {
			ID = iD;
		}
		public String getVALUE() {
			return VALUE;
		}
		public void setVALUE(String vALUE) {
			VALUE = vALUE;
		}
	}

	public static class SsdictResultBean extends HttpResultBeanBase {
		/**
		 * Starts as an empty Stack, so getList is non-null until setList replaces it.
		 */
		private List<ItemSsdict> list = new Stack<ItemSsdict>();

		public List<ItemSsdict> getList() {
			return list;
		}

		public void setList(List<ItemSsdict> list) {
			this.list = list;
		}
	}

}
