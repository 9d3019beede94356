package com.cylatra.autonews.domain;

/**
 * A dealer's promotion shown under its quotation (request 1316): a title and the page it links to.
 */
public class BrandModelpromotion {
	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
