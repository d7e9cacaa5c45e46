/*
 * Plain data holder for one call-water record: string fields for its id, the shop's id and name
 * and the date, plus a fixed icon resource.
 */
package com.pelritra.bean;

import com.pelritra.tea.R;

/**
 * One call-water record: the shop called and the date. imageUrl is the drawable shown for the
 * record (a resource id, shown through "drawable://"); it is the same picture for every record.
 * Strings are null until set.
 */
public class WaterRecord {
	private String id;// 记录id
	private String shopName;// 水店名
	private String shopid;// 水店id
	private String date;// 叫水日期
	/**
	 * Despite its name this holds an int drawable resource id, not a URL, and no setter exists, so
	 * every instance returns the same resource.
	 */
	private int imageUrl = R.drawable.default120x120;// 记录图标

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getImageUrl() {
		return imageUrl;
	}

}
