/*
 * Wraps a single Comment object so an answer holding one comment can be read into it.
 */
package com.draderen.bean;

import java.io.Serializable;

/**
 * The comment the server stored.
 */
public class CommentBackDate implements Serializable {

	private Comment comment;

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}
}
