/*
 * Wraps a list of ThemeItem topics; topics stays null until setTopics is called.
 */
package com.draderen.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of topics.
 */
public class ThemesData implements Serializable {

	private ArrayList<ThemeItem> topics;

	public ArrayList<ThemeItem> getTopics() {
		return topics;
	}

	public void setTopics(ArrayList<ThemeItem> topics) {
		this.topics = topics;
	}
}
