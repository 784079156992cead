// Stand-in for the Tencent IM SDK (not served): a message sender as a group member, with its role.
package com.tencent;

public class TIMGroupMemberInfo {
    private final String user;
    private final TIMGroupMemberRoleType role;

    TIMGroupMemberInfo(String user, TIMGroupMemberRoleType role) {
        this.user = user;
        this.role = role;
    }

    public String getUser() {
        return user;
    }

    public TIMGroupMemberRoleType getRole() {
        return role;
    }
}
