package com.coder.kzxt.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 课程分类下的子分类（二级），带其下一级分类
 */
public class DepartmentChild {

	private String childId;
	private String childName;
	private String childLevel;
	private String isgroup;
	private String ischild;
	private ArrayList<HashMap<String, String>> childArrayList;

	public String getChildId() {
		return childId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public void setChildLevel(String childLevel) {
		this.childLevel = childLevel;
	}

	public void setIsgroup(String isgroup) {
		this.isgroup = isgroup;
	}

	public void setIschild(String ischild) {
		this.ischild = ischild;
	}

	public void setChildArrayList(ArrayList<HashMap<String, String>> childArrayList) {
		this.childArrayList = childArrayList;
	}
}
