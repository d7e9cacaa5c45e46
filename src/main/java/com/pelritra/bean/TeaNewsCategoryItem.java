/*
 * Plain data holder for one news category: id, display name and image URL as strings, stored by
 * the setters and returned by the getters unchanged.
 */
package com.pelritra.bean;

/**
 * A tea news category. Every field is null until its setter runs.
 */
public class TeaNewsCategoryItem {
	private String id;// 分类id
	private String name;// 分类名称
	private String imageUrl;// 分类图片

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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
