/*
 * Plain holder for one message row, with no checks; a new object has status 0, which is neither
 * unread nor read.
 */
package com.pelritra.bean;

/**
 * A message to the user. status 1 is unread, 2 read. Strings are null and status 0 until set.
 */
public class MessageInfo {
	private String id;// 消息id
	private String messagetime;// 发送日期
	/**
	 * Only 1 and 2 have a meaning; the setter accepts any int.
	 */
	private int status;// 状态
	private String content;// 消息内容
	/**
	 * Stays null when no link is set.
	 */
	private String url;// 消息链接

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessagetime() {
		return messagetime;
	}

	public void setMessagetime(String messagetime) {
		this.messagetime = messagetime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
