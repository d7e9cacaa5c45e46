/*
 * One class serves several lists, so an object usually has only the fields its list fills: storeId
 * for favourites, goodsNum for order lines, and the rest for display.
 */
package com.pelritra.bean;

/**
 * A goods as lists, favourites and orders show it. Prices and counts are kept as the server's
 * text. Every field is null until its setter runs.
 */
public class GoodsInfo {
	private String id;// 商品id
	private String name;// 商品名称
	private String img_url;// 商品图片
	/**
	 * Text as sent, such as "12.50"; parse it before doing sums.
	 */
	private String price;// 现价
	private String oldprice;// 原价
	private String attribute;// 商品规格
	private String soldNum;// 已售数量
	/**
	 * The only Integer field, so unlike the text counts it can be read as a number, but it is null
	 * until set and unboxing it then throws.
	 */
	private Integer evaluateNum;// 评价数
	private String storeId;// 收藏记录id
	/**
	 * Text, so parse it before computing totals.
	 */
	private String goodsNum;// 购买数量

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

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOldprice() {
		return oldprice;
	}

	public void setOldprice(String oldprice) {
		this.oldprice = oldprice;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getSoldNum() {
		return soldNum;
	}

	public void setSoldNum(String soldNum) {
		this.soldNum = soldNum;
	}

	public Integer getEvaluateNum() {
		return evaluateNum;
	}

	public void setEvaluateNum(Integer evaluateNum) {
		this.evaluateNum = evaluateNum;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}

}
