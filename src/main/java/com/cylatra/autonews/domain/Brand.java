package com.cylatra.autonews.domain;

import java.io.Serializable;

/**
 * A car brand of the brand list (request 1311). The initial is the brand's letter, or the hot-brand
 * label for the hot brands and the blank row that heads them; the list's sections and letter bar
 * are keyed by its first character.
 */
public class Brand implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String logo;
	private String initial;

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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getInitial() {
		return initial;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}
}
