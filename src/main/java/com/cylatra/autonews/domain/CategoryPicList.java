package com.cylatra.autonews.domain;

import java.io.Serializable;

/**
 * The pictures of one category, as the picture pager receives it; its id is sent as the categoryId
 * of the picture request.
 */
public class CategoryPicList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;

	public String getId() {
		return id;
	}
}
