// Stand-in for the Tencent IM SDK (not served): a one-to-one or group conversation kept in memory.
// A sent message is stored, answered through the callback and then handed to the message listeners,
// as the other members of the conversation get it; a delivered one (TIMManager.deliver) is stored,
// counted unread and handed to the listeners.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    /** The SDK's error code for a call made before log-in. */
    static final int ERR_NOT_LOGGED_IN = 6014;

    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> msgs = new ArrayList<TIMMessage>();
    private long unread;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user == null) {
            msg.status = TIMMessageStatus.SendFail;
            callBack.onError(ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        msg.status = TIMMessageStatus.SendSucc;
        store(msg, user, true, TIMGroupMemberRoleType.Normal);
        callBack.onSuccess(msg);
        TIMManager.getInstance().handOn(msg);
    }

    synchronized void store(TIMMessage msg, String sender, boolean self, TIMGroupMemberRoleType role) {
        msg.sender = sender;
        msg.self = self;
        msg.timestamp = System.currentTimeMillis() / 1000;
        msg.conversation = this;
        msg.senderProfile = new TIMGroupMemberInfo(sender, role);
        msgs.add(msg);
        if (!self) {
            unread++;
        }
    }

    public synchronized long getUnreadMessageNum() {
        return unread;
    }

    public synchronized void setReadMessage() {
        unread = 0;
    }

    /** The last count messages, newest first. */
    public synchronized List<TIMMessage> getLastMsgs(long count) {
        List<TIMMessage> last = new ArrayList<TIMMessage>();
        for (int i = msgs.size() - 1; i >= 0 && last.size() < count; i--) {
            last.add(msgs.get(i));
        }
        return last;
    }
}
