/*
 * Parses a JSON string of interest results into descriptive text, paging values and a list of
 * InterestCarBean entries. The string constructor fills everything in one pass, while the no-arg
 * constructor yields an empty list to be filled through addInterestCarBean.
 */
package com.cylatra.autonews.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestBean {

	private String description;// 描述
	private String feature;// 特征值
	private int len;
	private int numFound;
	private int offset;
	private String tag;
	private List<InterestCarBean> list;

	/**
	 * The list is created first because the loop below adds through addInterestCarBean.
	 * description, feature, len, numFound, offset, tag and list are required; any missing one
	 * throws JSONException and no bean is returned.
	 */
	public InterestBean(String jsonString) throws JSONException {
		list = new ArrayList<InterestCarBean>();
		JSONObject jsonObject = new JSONObject(jsonString);
		this.setDescription(jsonObject.getString("description"));
		this.setFeature(jsonObject.getString("feature"));
		this.setLen(jsonObject.getInt("len"));
		this.setNumFound(jsonObject.getInt("numFound"));
		this.setOffset(jsonObject.getInt("offset"));
		this.setTag(jsonObject.getString("tag"));
		JSONArray jsonArray = jsonObject.getJSONArray("list");
		// Each car needs id, name and reason; score, tag and zan are copied only when present and
		// otherwise left untouched by this loop. For example, an element without "zan" still
		// yields a car, but setZan is never called for it.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			InterestCarBean carBean = new InterestCarBean();
			carBean.setId(object.getString("id"));
			carBean.setName(object.getString("name"));
			carBean.setReason(object.getString("reason"));
			if (object.has("score"))
				carBean.setScore(object.getString("score"));
			if (object.has("tag"))
				carBean.setTag(object.getString("tag"));
			if (object.has("zan"))
				carBean.setZan(object.getString("zan"));
			this.addInterestCarBean(carBean);
		}
	}

	public List<InterestCarBean> getList() {
		return list;
	}

	/**
	 * setList replaces the list outright; after setList(null), addInterestCarBean throws
	 * NullPointerException.
	 */
	public void setList(List<InterestCarBean> list) {
		this.list = list;
	}

	public InterestBean() {
		list = new ArrayList<InterestCarBean>();
	}

	public void addInterestCarBean(InterestCarBean carBean) {
		this.list.add(carBean);
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public int getNumFound() {
		return numFound;
	}

	public void setNumFound(int numFound) {
		this.numFound = numFound;
	}
}
