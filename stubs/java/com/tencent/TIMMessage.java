// Stand-in for the Tencent IM SDK (not served): a message made of elements; sender, state, time and
// conversation are set when it is sent or delivered.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<TIMElem>();
    String sender;
    boolean self;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    long timestamp;
    TIMConversation conversation;
    TIMGroupMemberInfo senderProfile;

    public int addElement(TIMElem elem) {
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public long getElementCount() {
        return elems.size();
    }

    public String getSender() {
        return sender;
    }

    public boolean isSelf() {
        return self;
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** Seconds since the epoch. */
    public long timestamp() {
        return timestamp;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public TIMGroupMemberInfo getSenderGroupMemberProfile() {
        return senderProfile;
    }
}
