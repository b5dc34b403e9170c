/*
 * Holds one topic category: its numeric id, display name and image string.
 */
package com.draderen.bean;

import java.io.Serializable;

/**
 * Tab category.
 */
public class ThemeTab implements Serializable {

	/**
	 * Distinguishes categories; the class places no rule on its value.
	 */
	private int id;
	private String name;
	private String image;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
