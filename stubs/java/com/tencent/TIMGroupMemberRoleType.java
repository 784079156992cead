// Stand-in for the Tencent IM SDK (not served): role of a group member; toString gives the name ("Owner", "Admin", "Normal").
package com.tencent;

public enum TIMGroupMemberRoleType {
    Owner, Admin, Normal
}
