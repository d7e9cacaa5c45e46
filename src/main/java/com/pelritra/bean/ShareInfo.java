/*
 * Holds one share target: its icon resource id, its display name and its position index, read and
 * written only through getters and setters with no checks.
 */
package com.pelritra.bean;

public class ShareInfo {
	private int imageId;//分享图片Id
	private String shareName;//分享平台名称
	private int shareIndex;//平台的下标

	public int getShareIndex() {
		return shareIndex;
	}

	public void setShareIndex(int shareIndex) {
		this.shareIndex = shareIndex;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getShareName() {
		return shareName;
	}

	public void setShareName(String shareName) {
		this.shareName = shareName;
	}
	
	
	
}
