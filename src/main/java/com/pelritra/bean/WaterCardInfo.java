/*
 * Plain data holder linking a user to a water card at a shop: the card's own id, the owner's id,
 * the shop's name and phone, the card number and a free note, all strings passed through
 * unchanged.
 */
package com.pelritra.bean;

/**
 * A water card of the user at a water shop. Every field is null until its setter runs.
 */
public class WaterCardInfo {
	private String id;// 水卡id
	/**
	 * uid is the owner's id, distinct from id, which names the card itself.
	 */
	private String uid;// 用户id
	private String shopName;// 水店名
	private String phone;// 水店电话
	private String cardNumber;// 卡号
	private String tag;// 备注

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
