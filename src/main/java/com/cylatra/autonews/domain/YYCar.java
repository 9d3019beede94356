package com.cylatra.autonews.domain;

/**
 * A trim that a test drive can be booked for (request 1333 with a series id): id and name.
 */
public class YYCar {
	private String id;
	private String name;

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
}
