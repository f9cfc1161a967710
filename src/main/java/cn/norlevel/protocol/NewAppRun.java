package cn.norlevel.protocol;

import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;

/**
 * 判断是否需要更新
 */
public class NewAppRun extends QuickRunObjectBase {

	/**
	 * The version travels in the URL, so the form is empty.
	 */
	public NewAppRun(final String ver) {
		super(LURLInterface.getnewAppByVer(ver), new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

		}, NewAppResultBean.class);
	}

	/**
	 * An empty url means no newer build; force asks for an update that cannot be skipped.
	 */
	public static class NewAppResultBean extends HttpResultBeanBase {
		private String url;
		private boolean force;
		private String content;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public boolean getForce() {
			return force;
		}

		public void setForce(boolean force) {
			this.force = force;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
