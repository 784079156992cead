package com.coder.kzxt.interfaces;

/**
 * 聊天未读消息数的回调
 */
public interface ChatUnReadNumInterface {

	void getUnReadNum(int num);
}
