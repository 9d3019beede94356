/*
 * Holds one owner's review as fields filled one at a time through setters. The per-item scores are
 * set as a whole list of Param rows, each with a label in name and a numeric score in value.
 */
package com.cylatra.autonews.domain;

import java.util.ArrayList;

/**
 * One owner's review (request 1322): the purchase facts, the review's HTML body and the per-item
 * scores. Both dates are in unix seconds.
 */
public class NFEvaluationDetail {
	private String title;
	private String comment;
	private String modelName;
	private String userId;
	private String userName;
	private String userPhoto;
	/**
	 * Both dates are seconds, not the milliseconds that java.util.Date and
	 * System.currentTimeMillis use, so 1,500,000,000 has to become 1,500,000,000,000 before such
	 * use. An unset date reads 0.
	 */
	private long buyDate;
	private long publicDate;
	/**
	 * Price, mileage, fuel use and maintenance cost are kept as the reply's text, with no parsing
	 * or unit conversion here, and each is null until set.
	 */
	private String transactionPrice;
	private String currentMileage;
	private String oilWear;
	private String maintenanceCost;
	/**
	 * setDetailScore stores the list it is given without copying it, so later changes to the
	 * caller's list show here. It is null until that setter runs.
	 */
	private ArrayList<Param> detailScore;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public long getBuyDate() {
		return buyDate;
	}

	public void setBuyDate(long buyDate) {
		this.buyDate = buyDate;
	}

	public long getPublicDate() {
		return publicDate;
	}

	public void setPublicDate(long publicDate) {
		this.publicDate = publicDate;
	}

	public String getTransactionPrice() {
		return transactionPrice;
	}

	public void setTransactionPrice(String transactionPrice) {
		this.transactionPrice = transactionPrice;
	}

	public String getCurrentMileage() {
		return currentMileage;
	}

	public void setCurrentMileage(String currentMileage) {
		this.currentMileage = currentMileage;
	}

	public String getOilWear() {
		return oilWear;
	}

	public void setOilWear(String oilWear) {
		this.oilWear = oilWear;
	}

	public String getMaintenanceCost() {
		return maintenanceCost;
	}

	public void setMaintenanceCost(String maintenanceCost) {
		this.maintenanceCost = maintenanceCost;
	}

	public void setDetailScore(ArrayList<Param> detailScore) {
		this.detailScore = detailScore;
	}
}
