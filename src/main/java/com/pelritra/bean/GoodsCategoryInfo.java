/*
 * Plain holder for one category, with its id, display name and picture address, and no checks.
 */
package com.pelritra.bean;

/**
 * A goods category with its picture. Every field is null until its setter runs.
 */
public class GoodsCategoryInfo {
	/**
	 * Text, so compare ids with equals, not ==.
	 */
	private String categoryId;// 分类id
	private String categoryName;// 分类名称
	private String imgUrl;// 分类图片

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
