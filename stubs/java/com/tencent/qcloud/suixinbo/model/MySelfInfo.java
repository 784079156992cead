// Stand-in for the Tencent IM SDK (not served): the user's own live-room state, from its live demo
// model (id status: 0 = audience).
package com.tencent.qcloud.suixinbo.model;

public class MySelfInfo {
    private static final MySelfInfo instance = new MySelfInfo();
    private int idStatus;

    public static MySelfInfo getInstance() {
        return instance;
    }

    public int getIdStatus() {
        return idStatus;
    }

    public void setIdStatus(int idStatus) {
        this.idStatus = idStatus;
    }
}
