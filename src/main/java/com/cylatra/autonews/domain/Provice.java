package com.cylatra.autonews.domain;

import java.util.List;

/**
 * A province with its cities, as the profile's area wheels show them (read from assets/area.dat).
 * Its pid is ROOT_PID, the same mark as a province row of the area table.
 */
public class Provice {
	public static final Integer ROOT_PID = City.ROOT_PID;

	private Integer _id;
	private String name;
	private Integer pid;
	private List<City> cities;

	public Provice(int _id, String name, Integer pid, List<City> cities) {
		this._id = _id;
		this.name = name;
		this.pid = pid;
		this.cities = cities;
	}

	public Integer get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public List<City> getCities() {
		return cities;
	}
}
