// Stand-in for the Tencent IM SDK (not served): receives the messages that arrive in any conversation.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
