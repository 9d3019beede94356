/*
 * Gathers one trim's detail. Scalar fields and the parameter and picture lists arrive through
 * setters, while the three public lookup structures are filled directly by code outside this
 * class, which has to keep them in step with each other.
 */
package com.cylatra.autonews.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A trim's detail (request 1330): its summary, key specs, parameters and picture categories.
 * parmStrings holds the parameter groups' names in order, poppositionHashMap maps a group name to
 * its index (the group wheel's row) and parampositionHashMap to the flat index of its first
 * parameter (the list row).
 */
public class Carbase implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String brand;
	private String logo;
	private String cover;
	private String fctPrice;
	private String minPrice;
	private String picCount;
	private String oilWear;
	private String rotateSpeed;
	private String gearBox;
	/**
	 * params, paramListBeans and categoryList stay null until their setters run, so anyone reading
	 * them has to allow for null.
	 */
	private List<Param> params;
	private List<ParamListBean> paramListBeans;
	private ArrayList<Category> categoryList;
	/**
	 * For a group A with three parameters and a group B with two, parmStrings is [A, B].
	 * poppositionHashMap maps A to 0 and B to 1, and parampositionHashMap maps A to 0 and B to 3,
	 * the count of parameters that come before B.
	 */
	public ArrayList<String> parmStrings = new ArrayList<String>();
	/**
	 * Keyed by group name, so two groups with the same name keep only the index put last.
	 */
	public HashMap<String, Integer> poppositionHashMap = new HashMap<String, Integer>();
	/**
	 * All three structures start empty rather than null, so get for a group not yet put returns
	 * null instead of an index.
	 */
	public HashMap<String, Integer> parampositionHashMap = new HashMap<String, Integer>();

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

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setLogo(String logo) {
		this.logo = logo;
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

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}

	public void setPicCount(String picCount) {
		this.picCount = picCount;
	}

	public String getOilWear() {
		return oilWear;
	}

	public void setOilWear(String oilWear) {
		this.oilWear = oilWear;
	}

	public String getRotateSpeed() {
		return rotateSpeed;
	}

	public void setRotateSpeed(String rotateSpeed) {
		this.rotateSpeed = rotateSpeed;
	}

	public String getGearBox() {
		return gearBox;
	}

	public void setGearBox(String gearBox) {
		this.gearBox = gearBox;
	}

	public List<Param> getParams() {
		return params;
	}

	public void setParams(List<Param> params) {
		this.params = params;
	}

	public void setParamListBeans(List<ParamListBean> paramListBeans) {
		this.paramListBeans = paramListBeans;
	}

	public ArrayList<Category> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(ArrayList<Category> categoryList) {
		this.categoryList = categoryList;
	}
}
