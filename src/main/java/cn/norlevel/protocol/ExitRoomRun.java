/*
 * Sends a room id as its decimal string to the room-status endpoint; for example, 42 becomes "42".
 */
package cn.norlevel.protocol;

import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;

public class  ExitRoomRun extends QuickRunObjectBase {

    public ExitRoomRun(final int roomid) {
        super(LURLInterface.GET_ROOM_STATUS(), new HashMap<String, String>() {
            private static final long serialVersionUID = 1L;

            {
                put("roomid", String.valueOf(roomid));

            }
        });
    }


}
