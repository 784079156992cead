package com.coder.kzxt.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页列表的一个区块：类型、名称、分类id、分类图标和它的条目
 */
public class MainEntity {

	private int type;

	private String name;

	private String id;

	private String categoryUrl;

	private ArrayList<HashMap<String, String>> arrayList;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategoryUrl() {
		return categoryUrl;
	}

	public void setCategoryUrl(String categoryUrl) {
		this.categoryUrl = categoryUrl;
	}

	public ArrayList<HashMap<String, String>> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<HashMap<String, String>> arrayList) {
		this.arrayList = arrayList;
	}
}
