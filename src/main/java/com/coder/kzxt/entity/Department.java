package com.coder.kzxt.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程分类（一级方向）及其子分类
 */
public class Department {

	private String id;
	private String name;
	private String iconurl;
	private String isgroup;
	private String ischild;
	private ArrayList<DepartmentChild> deChilds;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public void setIsgroup(String isgroup) {
		this.isgroup = isgroup;
	}

	public void setIschild(String ischild) {
		this.ischild = ischild;
	}

	public List<DepartmentChild> getDeChilds() {
		return deChilds;
	}

	public void setDeChilds(ArrayList<DepartmentChild> deChilds) {
		this.deChilds = deChilds;
	}
}
