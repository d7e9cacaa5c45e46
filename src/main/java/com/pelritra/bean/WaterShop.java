/*
 * Plain data holder for a water shop: address, name, logo URL and phone as strings, a usual-shop
 * flag, and the id of the favourite record, all stored and returned without checks or conversion.
 */
package com.pelritra.bean;

/**
 * A water shop. isDefault marks the user's usual shop; favorite_id is the id of the favourite
 * record, not of the shop. Strings are null and isDefault false until set.
 */
public class WaterShop {
	private String id;// 水店id
	private String address;// 地址
	private String shopName;// 水店名
	private String logo_url;// 水店logo
	private String phone;// 电话
	/**
	 * A primitive boolean, so unlike the string fields it can never be null and reads false on a
	 * new instance.
	 */
	private boolean isDefault;// 是否常用水店
	private String favorite_id;// 收藏记录id

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getLogo_url() {
		return logo_url;
	}

	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * Follows the JavaBeans naming for booleans (isDefault / setDefault), so tools that map by
	 * property name see a property called default, not isDefault.
	 */
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getFavorite_id() {
		return favorite_id;
	}

	public void setFavorite_id(String favorite_id) {
		this.favorite_id = favorite_id;
	}

}
