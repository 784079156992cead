// Stand-in for the Tencent IM SDK (not served): the live room about to be joined, from its live demo
// model (host identifier and room number, set before the live screen opens).
package com.tencent.qcloud.suixinbo.model;

public class CurLiveInfo {
    private static String hostID;
    private static int roomNum;

    public static String getHostID() {
        return hostID;
    }

    public static void setHostID(String hostID) {
        CurLiveInfo.hostID = hostID;
    }

    public static int getRoomNum() {
        return roomNum;
    }

    public static void setRoomNum(int roomNum) {
        CurLiveInfo.roomNum = roomNum;
    }
}
