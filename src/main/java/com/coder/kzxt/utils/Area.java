/*
 * Plain holder for one district's id and name in address selection, with only getters and setters.
 */
package com.coder.kzxt.utils;

/**
 * 地址选择中的区县
 */
public class Area {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
