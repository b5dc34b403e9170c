/*
 * Holds the id, title, image and status of the topic that a favourite points to.
 */
package com.draderen.bean;

import java.io.Serializable;

/**
 * The topic of a favourite; status -1 is overdue.
 */
public class ThemeCollTopic implements Serializable {

	private int id;
	private String title;
	private String image;
	/**
	 * Any int is stored without checks; the class gives no meaning to codes other than -1.
	 */
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
