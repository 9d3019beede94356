package com.cylatra.autonews.domain;

import java.io.Serializable;

/**
 * A picture handed to the picture pager; its spec name is the pager's title.
 */
public class Pic implements Serializable {
	private static final long serialVersionUID = 1L;
	private String specName;

	public String getSpecName() {
		return specName;
	}
}
