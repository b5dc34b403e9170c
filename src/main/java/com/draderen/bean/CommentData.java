/*
 * Wraps a list of Comment objects; the list stays null until setComments is called.
 */
package com.draderen.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of comments.
 */
public class CommentData implements Serializable {

	private ArrayList<Comment> comments;

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}
}
