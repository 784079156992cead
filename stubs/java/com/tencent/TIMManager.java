// Stand-in for the Tencent IM SDK (not served): the IM service inside the app. A log-in succeeds for
// any non-empty user identifier and calls back at once on the calling thread; conversations live in
// memory; message listeners are kept and get each sent or delivered message on the main thread (a
// listener that returns true ends the chain).
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    /** The SDK's error code for invalid parameters. */
    static final int ERR_INVALID_PARAMETERS = 6017;

    private static final TIMManager instance = new TIMManager();

    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<TIMMessageListener>();
    private final List<TIMConversation> conversations = new ArrayList<TIMConversation>();
    private volatile String loginUser;

    public static TIMManager getInstance() {
        return instance;
    }

    public void login(String identifier, TIMCallBack callBack) {
        if (identifier == null || identifier.length() == 0) {
            callBack.onError(ERR_INVALID_PARAMETERS, "no user identifier");
            return;
        }
        loginUser = identifier;
        callBack.onSuccess();
    }

    /** The logged-in identifier, or null. */
    public String getLoginUser() {
        return loginUser;
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        for (TIMConversation conversation : conversations) {
            if (conversation.getType() == type && conversation.getPeer().equals(peer)) {
                return conversation;
            }
        }
        TIMConversation conversation = new TIMConversation(type, peer);
        conversations.add(conversation);
        return conversation;
    }

    public synchronized long getConversationCount() {
        return conversations.size();
    }

    public synchronized TIMConversation getConversationByIndex(long index) {
        return conversations.get((int) index);
    }

    /**
     * The service's side: a message from sender (with its group role) arrives in the conversation
     * (type, peer), counts as unread there and goes to the listeners.
     */
    public void deliver(TIMConversationType type, String peer, String sender, TIMGroupMemberRoleType role, TIMMessage msg) {
        msg.status = TIMMessageStatus.SendSucc;
        getConversation(type, peer).store(msg, sender, false, role);
        handOn(msg);
    }

    void handOn(final TIMMessage msg) {
        Runnable toListeners = new Runnable() {
            @Override
            public void run() {
                List<TIMMessage> msgs = Collections.singletonList(msg);
                for (TIMMessageListener listener : listeners) {
                    if (listener.onNewMessages(msgs)) {
                        break; // true ends the chain, as in the SDK
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toListeners.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toListeners);
        }
    }
}
