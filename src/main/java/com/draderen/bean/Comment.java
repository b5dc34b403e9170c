/*
 * Holds one comment: its author's id, name and avatar, the text, a timestamp and, for replies, the
 * name of the user answered.
 */
package com.draderen.bean;

import java.io.Serializable;

/**
 * One comment; replyUsername is set on a reply.
 */
public class Comment implements Serializable {

	/**
	 * userName and userAvatar describe this same author.
	 */
	private int userId;
	private String userName;
	private String userAvatar;
	private String content;
	/**
	 * Kept as a string; nothing here parses or orders it.
	 */
	private String timestamp;
	private String replyUsername;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getReplyUsername() {
		return replyUsername;
	}

	public void setReplyUsername(String replyUsername) {
		this.replyUsername = replyUsername;
	}
}
