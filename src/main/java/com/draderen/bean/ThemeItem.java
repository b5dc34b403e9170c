/*
 * Serializable theme entry of the kind ThemeListAdapter displays. Its two flags pick the row's
 * label tab, viewNum becomes the read count text, and image is the cover URI. The title, subtitle
 * and category name are set on the row as they are. It is plain getters and setters with no
 * validation, and the primitive fields default to 0 or false when never set.
 */
package com.draderen.bean;

import java.io.Serializable;

public class ThemeItem   implements Serializable {
	
	private int  id;
	/**
	 * With hasFeatured, picks the row tab: neither hides it and exactly one shows that label.
	 */
	private boolean  hasRecommend;
	private boolean  hasFeatured;
	private String  categoryName;
	private String  title;
	/**
	 * Passed straight to ImageLoader; null or a failed load shows load_def_icon.
	 */
	private String  image;
	private boolean  hasFavorite;
	/**
	 * Shown through String.valueOf; a negative count would display with its minus sign.
	 */
	private int  viewNum;
	private int  categoryId;
	private String  subTitle;
	public int getId() {
		return id;
	}
	public boolean isHasRecommend() {
		return hasRecommend;
	}
	public boolean isHasFeatured() {
		return hasFeatured;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public String getTitle() {
		return title;
	}
	public String getImage() {
		return image;
	}
	public boolean isHasFavorite() {
		return hasFavorite;
	}
	public int getViewNum() {
		return viewNum;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setHasRecommend(boolean hasRecommend) {
		this.hasRecommend = hasRecommend;
	}
	public void setHasFeatured(boolean hasFeatured) {
		this.hasFeatured = hasFeatured;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setHasFavorite(boolean hasFavorite) {
		this.hasFavorite = hasFavorite;
	}
	public void setViewNum(int viewNum) {
		this.viewNum = viewNum;
	}
	public int getCategoryId() {
		return categoryId;
	}
	public String getSubTitle() {
		return subTitle;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	
	 
	
}
