/*
 * Plain holder for one cart line, with no checks; the prices stay as display text and the count as
 * an int.
 */
package com.pelritra.bean;

/**
 * A cart line. price and oldprice carry a one-character currency prefix ("¥"). Strings are
 * null, the number 0 and checkstate false until set.
 */
public class ShoppingCarItem {
	private String id;// 购物车记录id
	private String goodsId;// 商品id
	private String imgurl;// 商品图片
	private String goodsname;// 商品名称
	/**
	 * Drop the prefix before parsing: "¥12.50" gives "12.50", and with a goodsNumber of 3 the line
	 * total is 37.50.
	 */
	private String price;// 现价
	private String oldprice;// 原价
	private String attribute;// 商品规格
	/**
	 * No lower bound is kept here; any int, including 0 or a negative number, is stored.
	 */
	private int goodsNumber;// 数量
	private boolean checkstate;// 是否勾选

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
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

	public int getGoodsNumber() {
		return goodsNumber;
	}

	public void setGoodsNumber(int goodsNumber) {
		this.goodsNumber = goodsNumber;
	}

	/**
	 * Defaults to false, so a new line starts unticked.
	 */
	public boolean getCheckstate() {
		return checkstate;
	}

	public void setCheckstate(boolean checkstate) {
		this.checkstate = checkstate;
	}

}
