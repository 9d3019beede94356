package com.cylatra.autonews.domain;

import java.io.Serializable;

/**
 * A trim (one car of a series): the series screen's rows, the compare list (CarDao table carbean:
 * carId, name, price, phone, cover) and the car pages. The price is in 10k CNY.
 */
public class Car implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String price;
	private String phone;
	private String cover;
	private String engine;

	public Car() {
	}

	/**
	 * A row of the compare list, in CarDao's column order; the engine is not stored there.
	 */
	public Car(String id, String name, String price, String phone, String cover) {
		this.id = id;
		this.name = name;
		this.price = price;
		this.phone = phone;
		this.cover = cover;
	}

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getEngine() {
		return engine;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	/**
	 * The same trim: the compare list (BrandContrastActivity) matches the cars it read from CarDao
	 * against the ones it chose from an earlier read, by id.
	 */
	@Override
	public boolean equals(Object o) {
		return o == this || o instanceof Car && id != null && id.equals(((Car) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
