package com.cylatra.autonews.domain;

/**
 * A series recommended by birth date, zodiac or star sign (requests 1302-1304). The tag is a
 * comma-separated list of keywords and stays null when the reply has none.
 */
public class InterestCarBean {
	private String id;
	private String name;
	private String reason;
	private String tag;
	private String score;
	private String zan;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setZan(String zan) {
		this.zan = zan;
	}
}
