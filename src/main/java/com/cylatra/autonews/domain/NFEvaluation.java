package com.cylatra.autonews.domain;

import java.io.Serializable;

/**
 * An owner's review in a series' review list (request 1321). The date is in unix seconds; the
 * comment id names the review for its detail (1322) and its comments (1211, 1212).
 */
public class NFEvaluation implements Serializable {
	private static final long serialVersionUID = 1L;
	private String commentId;
	private String title;
	private String cover;
	private String score;
	private long date;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
