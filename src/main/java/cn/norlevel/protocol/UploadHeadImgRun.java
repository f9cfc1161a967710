/*
 * Uploads a head image given as a string under the "imgbase64" key and declares
 * headImgPathResultBean, whose path field carries the result's path value.
 */
package cn.norlevel.protocol;

import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;

public class UploadHeadImgRun extends QuickRunObjectBase {

	public UploadHeadImgRun(final String HeadImg) {
		super(LURLInterface.GET_URL_UploadHeadImg(), new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
			{
				// No encoding happens here; the string is stored unchanged under the key.
				put("imgbase64", HeadImg);
			}
		},headImgPathResultBean.class);
	}

	public static class headImgPathResultBean extends HttpResultBeanBase {
		private String path;
		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		
	}
}
