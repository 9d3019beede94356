/*
 * Holds one series' detail as plain fields set one at a time, plus an ordered list of its trims
 * that grows through addCar. getCarList hands out the live list, not a copy.
 */
package com.cylatra.autonews.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A series' detail (request 1313): its summary, scores and trims. Prices are in 10k CNY, the scores
 * numeric text ("0" until the reply gives one, as the detail screen parses both).
 */
public class BrandModDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String brand;
	private String logo;
	private String cover;
	private String fctPrice;
	private String picCount;
	private String displacement;
	private String model;
	/**
	 * The total score is an int, so it reads 0 when the reply never sets it.
	 */
	private int totalScore;
	/**
	 * Both scores start as "0", so a detail without them still holds text that parses as a number.
	 * A setter given null replaces that default with null.
	 */
	private String nfScore = "0";
	private String expertScore = "0";
	/**
	 * Created with the object, so getCarList never returns null. addCar appends in call order and
	 * keeps duplicates, and Car is Serializable, so the trims travel with the detail.
	 */
	private List<Car> carList = new ArrayList<Car>();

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

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getFctPrice() {
		return fctPrice;
	}

	public void setFctPrice(String fctPrice) {
		this.fctPrice = fctPrice;
	}

	public String getPicCount() {
		return picCount;
	}

	public void setPicCount(String picCount) {
		this.picCount = picCount;
	}

	public String getDisplacement() {
		return displacement;
	}

	public void setDisplacement(String displacement) {
		this.displacement = displacement;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	public String getNfScore() {
		return nfScore;
	}

	public void setNfScore(String nfScore) {
		this.nfScore = nfScore;
	}

	public String getExpertScore() {
		return expertScore;
	}

	public void setExpertScore(String expertScore) {
		this.expertScore = expertScore;
	}

	public List<Car> getCarList() {
		return carList;
	}

	public void addCar(Car car) {
		carList.add(car);
	}
}
