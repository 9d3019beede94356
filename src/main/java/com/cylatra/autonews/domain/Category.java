package com.cylatra.autonews.domain;

import java.io.Serializable;

/**
 * A picture category of a series or trim (the categoryList of requests 1313 and 1330); the
 * picture screens open one tab per category and ask for its pictures by id.
 */
public class Category implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String cover;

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

	public void setCover(String cover) {
		this.cover = cover;
	}
}
