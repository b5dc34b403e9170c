/*
 * Serializable pair of a timestamp string and a collected topic; CollListAdapter shows a row with
 * a null topic as empty text with the placeholder image.
 */
package com.draderen.bean;

import java.io.Serializable;

public class ThemeCollItem implements Serializable {
	
	private String  timestamp; //时间
	private ThemeCollTopic topic; //收藏主题内容

	public String getTimestamp() {
		return timestamp;
	}
	public ThemeCollTopic getTopic() {
		return topic;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public void setTopic(ThemeCollTopic topic) {
		this.topic = topic;
	}
	
	
}
