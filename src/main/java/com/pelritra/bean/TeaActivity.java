/*
 * Holds one promotional item: a goods id, an image address, a name and a redirect address, all
 * kept as strings. Values are exposed through plain getters and setters with no checks or
 * defaults, so each field stays null until set.
 */
package com.pelritra.bean;

public class TeaActivity {
	private String goodsId;// 活动商品id
	private String image_url;// 活动商品图片
	private String name;// 活动名称
	private String redirect_url;// 跳转链接

	public String getGoodsId() {
		return goodsId;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getName() {
		return name;
	}

	public String getRedirect_url() {
		return redirect_url;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRedirect_url(String redirect_url) {
		this.redirect_url = redirect_url;
	}

}
