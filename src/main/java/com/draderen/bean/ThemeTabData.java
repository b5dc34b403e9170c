/*
 * Serializable wrapper around a list of ThemeTab categories; the getter returns the stored list,
 * which is null until set.
 */
package com.draderen.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ThemeTabData  implements Serializable {
	private ArrayList<ThemeTab> categories;

	public ArrayList<ThemeTab> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<ThemeTab> categories) {
		this.categories = categories;
	} 
	
	
}
