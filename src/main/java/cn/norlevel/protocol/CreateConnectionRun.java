package cn.norlevel.protocol;

import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;

/**
 * 创建报警连接
 */
public class CreateConnectionRun extends QuickRunObjectBase {

	/**
	 * Coordinates go as Java decimal text.
	 */
	public CreateConnectionRun(final String address, final double lng, final double lat) {
		super(LURLInterface.GET_CREATE_CONNECTION(), new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
			{
				put("address", address);
				put("lng", String.valueOf(lng));
				put("lat", String.valueOf(lat));
			}
		}, CreateConnectionResultBean.class);
	}

	/**
	 * id is the connection that RoomIDRun polls; sdkappid is the video app id for this user.
	 */
	public static class CreateConnectionResultBean extends HttpResultBeanBase {
		private String id;
		private int sdkappid;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public int getSdkappid() {
			return sdkappid;
		}

		public void setSdkappid(int sdkappid) {
			this.sdkappid = sdkappid;
		}
	}
}
