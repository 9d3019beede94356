package com.cylatra.autonews.domain;

/**
 * One slide of a series' in-depth review (request 1319): a picture and its caption.
 */
public class Evaluation {
	private String content;
	private String imgsrc;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgsrc() {
		return imgsrc;
	}

	public void setImgsrc(String imgsrc) {
		this.imgsrc = imgsrc;
	}
}
