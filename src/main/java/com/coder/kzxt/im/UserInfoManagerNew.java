package com.coder.kzxt.im;

import android.os.Handler;
import android.os.Looper;

import com.coder.kzxt.interfaces.ChatUnReadNumInterface;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat contacts (one per IM conversation, keyed by IM identifier) and the unread count shown on
 * the chat badge.
 */
public class UserInfoManagerNew {
    private static final UserInfoManagerNew instance = new UserInfoManagerNew();
    private final Map<String, UserInfo> usersList = new HashMap<String, UserInfo>();
    private ChatUnReadNumInterface chatUnReadNumInterface;

    public static UserInfoManagerNew getInstance() {
        return instance;
    }

    public Map<String, UserInfo> getUsersList() {
        return usersList;
    }

    public void setChatUnReadNumInterface(ChatUnReadNumInterface chatUnReadNumInterface) {
        this.chatUnReadNumInterface = chatUnReadNumInterface;
    }

    /**
     * Takes each conversation's unread count into its contact and hands the sum to the badge
     * interface on the main thread.
     */
    public void UpdateUnreadMessage() {
        int num = 0;
        TIMManager manager = TIMManager.getInstance();
        synchronized (usersList) {
            for (long i = 0; i < manager.getConversationCount(); i++) {
                TIMConversation conversation = manager.getConversationByIndex(i);
                UserInfo user = usersList.get(conversation.getPeer());
                if (user == null) {
                    user = new UserInfo();
                    user.setName(conversation.getPeer());
                    user.setIsGroupMsg(conversation.getType() == TIMConversationType.Group);
                    usersList.put(conversation.getPeer(), user);
                }
                user.setCount((int) conversation.getUnreadMessageNum());
                num += user.getCount();
            }
        }
        final int unread = num;
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                if (chatUnReadNumInterface != null) {
                    chatUnReadNumInterface.getUnReadNum(unread);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            new Handler(Looper.getMainLooper()).post(notify);
        }
    }
}
