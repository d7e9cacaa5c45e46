/*
 * Plain holder for one order as the server sends it. State codes are kept as ints and amounts as
 * text. The delivery address is split into province, city and area names plus the street part, and
 * the ordered goods are GoodsInfo rows. No setter checks its value.
 */
package com.pelritra.bean;

import java.util.List;

/**
 * An order: its state (orderStatus 1 to 6, payStatus 0 unpaid), money, delivery address and
 * goods. Strings and the list are null and ints 0 until set.
 */
public class IndentInfo {
	private String id;// 订单号
	private int orderStatus;// 订单状态
	private int payStatus;// 支付状态
	private int payType;// 支付方式
	private int shippingStatus;// 配送状态
	private int shippingType;// 配送方式
	private String shippingPrice;// 运费
	/**
	 * Text as sent, such as "25.00"; it is not recomputed from the goods rows.
	 */
	private String totalPrice;// 总价
	private String address;// 收货地址
	private String phone;// 收货电话
	private String province;// 省
	private String city;// 市
	private String area;// 区
	private String remark;// 备注
	/**
	 * The list passed in is kept, not copied, so later changes to it show through getGoodsList.
	 */
	private List<GoodsInfo> goodsList;// 订单商品

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setShippingStatus(int shippingStatus) {
		this.shippingStatus = shippingStatus;
	}

	public void setShippingType(int shippingType) {
		this.shippingType = shippingType;
	}

	public void setShippingPrice(String shippingPrice) {
		this.shippingPrice = shippingPrice;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<GoodsInfo> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<GoodsInfo> goodsList) {
		this.goodsList = goodsList;
	}

}
