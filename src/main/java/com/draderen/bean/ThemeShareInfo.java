/*
 * Holds the title, body text, link and image a topic offers for sharing, all as plain strings with
 * no checks.
 */
package com.draderen.bean;

import java.io.Serializable;

/**
 * What a topic shares.
 */
public class ThemeShareInfo implements Serializable {

	private String title;
	private String content;
	private String url;
	/**
	 * An image reference kept as a string; nothing here loads it.
	 */
	private String image;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
