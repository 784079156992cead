/*
 * Immutable holder for one row's text, read by CreateCourseRangeAdapter through getMsg.
 */
package com.coder.kzxt.entity;

/**
 * 列表中的一行文字
 */
public class BaseString {

	private String msg;

	public BaseString(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
