/*
 * Holds either an IM message with a display name (msgType 0) or a plain notice text (msgType 1).
 * The message getters read the wrapped TIMMessage, which only the message constructor sets, so
 * they apply to msgType 0 rows only.
 */
package com.coder.kzxt.entity;

import android.text.TextUtils;

import com.coder.kzxt.im.UserInfo;
import com.coder.kzxt.im.UserInfoManagerNew;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

/**
 * 聊天列表的一行：一条聊天消息（msgType 0），或一条成员提示（msgType 1，如某人进入直播间）
 */
public class ChatEntity {

	private int msgType;
	private TIMMessage message;
	private String senderName;
	private String memberMsg;

	/** 一条消息，senderName 为显示的发送者名字（自己发的为本人用户名） */
	public ChatEntity(TIMMessage message, String senderName) {
		this.message = message;
		this.senderName = senderName;
	}

	/** 一条消息：自己发的显示本人用户名 selfName，别人发的显示其昵称（没有昵称时为 IM 账号） */
	public static ChatEntity of(TIMMessage msg, String selfName) {
		if (msg.isSelf()) {
			return new ChatEntity(msg, selfName);
		}
		// Looks up the sender id in UserInfoManagerNew's cached user list, so only users already
		// in that cache show a nickname.
		UserInfo sender = UserInfoManagerNew.getInstance().getUsersList().get(msg.getSender());
		return new ChatEntity(msg, sender == null || TextUtils.isEmpty(sender.getNick()) ? msg.getSender() : sender.getNick());
	}

	/** 一条成员提示 */
	public ChatEntity(String memberMsg) {
		// msgType keeps its default 0 in the message constructor, so only this constructor marks a
		// row as a notice.
		this.msgType = 1;
		this.memberMsg = memberMsg;
	}

	public int getMsgType() {
		return msgType;
	}

	public TIMMessage getMessage() {
		return message;
	}

	public TIMElem getElem() {
		// Only the first element is read; a message with several elements is shown by its first
		// one.
		return message.getElement(0);
	}

	public boolean getIsSelf() {
		return message.isSelf();
	}

	public String getSenderName() {
		return senderName;
	}

	public String getSenderId() {
		return message.getSender();
	}

	public TIMMessageStatus getStatus() {
		return message.status();
	}

	public String getMemberMsg() {
		return memberMsg;
	}
}
