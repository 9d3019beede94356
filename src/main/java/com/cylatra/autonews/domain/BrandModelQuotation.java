/*
 * Carries one dealer's quotation. Its fields are set one at a time, and its promotions are
 * gathered through addPromotion in call order.
 */
package com.cylatra.autonews.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A dealer's quotation for a series or trim (request 1316), with its promotions and the
 * dealer's position for the map.
 */
public class BrandModelQuotation {
	private String id;
	private String name;
	private String type;
	private String fctPrice;
	private String address;
	/**
	 * Latitude and longitude are primitives that stay 0.0 when never set, so there is no null to
	 * mark a missing position.
	 */
	private double latitude;
	private double longitude;
	private String phone;
	/**
	 * Starts empty, so getPromotion never returns null and returns the live list. Unlike the
	 * series detail, this class is not Serializable, so it cannot ride in an Intent as a
	 * Serializable extra.
	 */
	private List<BrandModelpromotion> promotion = new ArrayList<BrandModelpromotion>();

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFctPrice() {
		return fctPrice;
	}

	public void setFctPrice(String fctPrice) {
		this.fctPrice = fctPrice;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public List<BrandModelpromotion> getPromotion() {
		return promotion;
	}

	public void addPromotion(BrandModelpromotion promotion) {
		this.promotion.add(promotion);
	}
}
