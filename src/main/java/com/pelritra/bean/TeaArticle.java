/*
 * Plain data holder for one tea article: id, picture URL, link, title, publish time, summary and
 * favourite record id, all kept as strings and returned by the getters exactly as the setters
 * stored them, with no checking or conversion.
 */
package com.pelritra.bean;

/**
 * A tea article as lists and favourites show it. Every field is null until its setter runs.
 */
public class TeaArticle {
	private String id;// 文章id
	private String imgurl;// 文章图片
	private String redirectUrl;// 文章链接
	private String name;// 文章标题
	private String publishTime;// 发布时间
	private String summary;// 摘要
	/**
	 * favId and id name different records, so the two must not be swapped when an article is
	 * passed on from a favourites list.
	 */
	private String favId;// 收藏记录id

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getFavId() {
		return favId;
	}

	public void setFavId(String favId) {
		this.favId = favId;
	}

}
