/*
 * Plain holder for the common reply fields, filled through its setters by the code that parses the
 * server response; code is 0 until set.
 */
package com.coder.kzxt.entity;

/**
 * 服务器返回的公共部分：code、msg，以及解密后的完整JSON（allMsg）
 */
public class BaseResult {

	private int code;
	private String msg;
	private String allMsg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getAllMsg() {
		return allMsg;
	}

	public void setAllMsg(String allMsg) {
		this.allMsg = allMsg;
	}
}
