/*
 * Serializable detail of one topic: an integer image ratio, the topic info and its comment list.
 * The getters return the stored objects themselves, so changes to the returned list show in this
 * object.
 */
package com.draderen.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ThemeInfo  implements Serializable {
	
	/**
	 * Stored as an int; nothing here checks its range or how it is used.
	 */
	private int   imageRatio; //主图比例
	private ThemeTopInfo  topic; //主题信息
	private ArrayList<Comment> comments;//评论内容
	
	public int getImageRatio() {
		return imageRatio;
	}
	public ThemeTopInfo getTopic() {
		return topic;
	}
	public ArrayList<Comment> getComments() {
		return comments;
	}
	public void setImageRatio(int imageRatio) {
		this.imageRatio = imageRatio;
	}
	public void setTopic(ThemeTopInfo topic) {
		this.topic = topic;
	}
	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}
	
	
	
}
