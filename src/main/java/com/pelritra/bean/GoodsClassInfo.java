/*
 * Plain holder for one class tab, with its id and display name, and no checks.
 */
package com.pelritra.bean;

/**
 * A goods class shown as a filter tab. Every field is null until its setter runs.
 */
public class GoodsClassInfo {
	/**
	 * Text, so compare ids with equals.
	 */
	private String classId;// 类别id
	private String className;// 类别名称

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

}
