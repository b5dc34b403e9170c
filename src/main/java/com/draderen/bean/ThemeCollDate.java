/*
 * Wraps a list of ThemeCollItem favourites; the list stays null until setFavorites runs, so a
 * reader before that gets null.
 */
package com.draderen.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of favourites.
 */
public class ThemeCollDate implements Serializable {

	private ArrayList<ThemeCollItem> favorites;

	public ArrayList<ThemeCollItem> getFavorites() {
		return favorites;
	}

	public void setFavorites(ArrayList<ThemeCollItem> favorites) {
		this.favorites = favorites;
	}
}
