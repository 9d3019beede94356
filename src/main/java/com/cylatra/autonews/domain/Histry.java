package com.cylatra.autonews.domain;

/**
 * A search history entry (HistryDao table histryBean): the searched text and when it was saved,
 * in ms.
 */
public class Histry {
	private String content;
	private long time;

	public Histry(String content, long time) {
		this.content = content;
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public long getTime() {
		return time;
	}
}
