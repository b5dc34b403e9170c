/*
 * Groups what the detail page of one topic needs: its id, the comment, favourite and share counts,
 * whether the current user has it as a favourite, and a nested ThemeShareInfo.
 */
package com.draderen.bean;

import java.io.Serializable;

/**
 * Topic counts, favourite state and share info of the detail page.
 */
public class ThemeTopInfo implements Serializable {

	private int id;
	private int commentNum;
	private int favoriteNum;
	private int shareNum;
	/**
	 * Its getter is isHasFavorite, following bean naming for a boolean field.
	 */
	private boolean hasFavorite;
	/**
	 * May be null; nothing here creates it.
	 */
	private ThemeShareInfo shareInfo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getFavoriteNum() {
		return favoriteNum;
	}

	public void setFavoriteNum(int favoriteNum) {
		this.favoriteNum = favoriteNum;
	}

	public int getShareNum() {
		return shareNum;
	}

	public void setShareNum(int shareNum) {
		this.shareNum = shareNum;
	}

	public boolean isHasFavorite() {
		return hasFavorite;
	}

	public void setHasFavorite(boolean hasFavorite) {
		this.hasFavorite = hasFavorite;
	}

	public ThemeShareInfo getShareInfo() {
		return shareInfo;
	}

	public void setShareInfo(ThemeShareInfo shareInfo) {
		this.shareInfo = shareInfo;
	}
}
