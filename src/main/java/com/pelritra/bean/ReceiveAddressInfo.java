/*
 * Plain holder for one delivery address. It carries each region both as a display name and as a
 * numeric id. No setter checks its value, and a region's name and id are set separately, so
 * keeping them in step is up to the caller.
 */
package com.pelritra.bean;

/**
 * A delivery address of the user. isdefault is "1" for the default address; checked marks the
 * row chosen on screen. Strings are null, ids 0 and checked false until set.
 */
public class ReceiveAddressInfo {
	private String id;// 地址id
	private String userName;// 收货人
	private String address;// 详细地址
	private String phone;// 电话
	private String province;// 省
	private String city;// 市
	private String area;// 区
	private int province_id;// 省id
	private int city_id;// 市id
	private int area_id;// 区id
	/**
	 * Text, so test it with "1".equals(isdefault); a null or any other value means the address is
	 * not the default.
	 */
	private String isdefault;// 是否默认
	/**
	 * Only local screen state; nothing in this class ties it to isdefault.
	 */
	private boolean checked;// 是否选中

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setProvince_id(int province_id) {
		this.province_id = province_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public void setArea_id(int area_id) {
		this.area_id = area_id;
	}

	public String getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(String isdefault) {
		this.isdefault = isdefault;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
