/*
 * Plain holder with getters and setters and no checks; the regions form a tree only through each
 * pid equalling a parent's id.
 */
package com.pelritra.bean;

/**
 * One row of the offline region table: a province (type 1), city (type 2, pid = its
 * province) or district (type 3, pid = its city). The ints are 0 and the name null until set.
 */
public class AddressInfo {
	private int id;// 地区id
	/**
	 * Matched against the id of the level above, so both must come from the same table.
	 */
	private int pid;// 上级地区id
	private String name;// 地区名称
	private int type;// 1 省 2 市 3 区

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
