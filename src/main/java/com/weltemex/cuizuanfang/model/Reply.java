/*
 * One reply under a comment: the replying user's name and the reply text, both plain strings;
 * PingLunModel holds a list of these.
 */
package com.weltemex.cuizuanfang.model;

/**
 * 评论下的一条回复
 */
public class Reply {
	private String userName;
	private String content;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
