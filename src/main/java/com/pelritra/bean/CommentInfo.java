/*
 * Plain holder with no checks. orderId and goodsId together say which goods of which order a
 * review is for, and the commenter, time, text and stars only mean something once state is true.
 */
package com.pelritra.bean;

/**
 * A goods review: the order goods it belongs to and, once written, who wrote it, when, the
 * text and the stars. Strings are null, state false and stars 0 until set.
 */
public class CommentInfo {
	private String orderId;// 订单id
	private String goodsId;// 商品id
	private String imageUrl;// 商品图片
	private String title;// 商品名称
	/**
	 * Kept as the server's text and not parsed here.
	 */
	private String price;// 商品价格
	private boolean state;// 是否已评价
	/**
	 * A float, so half stars such as 4.5 can be stored; no range is enforced.
	 */
	private float commentStars;// 评价星级
	private String commenter;// 评价人
	private String commentTime;// 评价时间
	private String commentContent;// 评价内容

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * A new object reads false, meaning not yet reviewed, until setState(true) is called.
	 */
	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public float getCommentStars() {
		return commentStars;
	}

	public void setCommentStars(float commentStars) {
		this.commentStars = commentStars;
	}

	public String getCommenter() {
		return commenter;
	}

	public void setCommenter(String commenter) {
		this.commenter = commenter;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

}
