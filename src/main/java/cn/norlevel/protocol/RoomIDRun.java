package cn.norlevel.protocol;

import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;

/**
 * 获取房间Id
 */
public class RoomIDRun extends QuickRunObjectBase {

	/**
	 * The connection id goes under the key "id".
	 */
	public RoomIDRun(final String connectid) {
		super(LURLInterface.GET_ROOMID(), new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
			{
				put("id", connectid);
			}
		}, RoomResultBean.class);
	}

	/**
	 * room is set once the call is taken; queue is the number of callers ahead while queued (300).
	 */
	public static class RoomResultBean extends HttpResultBeanBase {
		private int room;
		private int queue;

		public int getRoom() {
			return room;
		}

		public void setRoom(int room) {
			this.room = room;
		}

		public int getQueue() {
			return queue;
		}

		public void setQueue(int queue) {
			this.queue = queue;
		}
	}
}
