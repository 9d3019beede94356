package com.cylatra.autonews.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A series (model line) of a brand: request 1312's model, also the items of 1502 and of the search
 * (1700). Prices are in 10k CNY; count is the number of trims on sale. The initial is the
 * sub-brand (maker) that heads the series' group in the grouped lists.
 */
public class BrandModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private int count;
	private String cover;
	private String id;
	private String maxPrice;
	private String minPrice;
	private String name;
	private String score;
	private String cdate;
	private String initial;

	public BrandModel() {
	}

	/**
	 * Reads a model object: count, cover, id, maxPrice, minPrice and name are required, score and
	 * cdate optional.
	 */
	public BrandModel(JSONObject json) throws JSONException {
		count = json.getInt("count");
		cover = json.getString("cover");
		id = json.getString("id");
		maxPrice = json.getString("maxPrice");
		minPrice = json.getString("minPrice");
		name = json.getString("name");
		if (json.has("score")) {
			score = json.getString("score");
		}
		if (json.has("cdate")) {
			cdate = json.getString("cdate");
		}
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	public String getInitial() {
		return initial;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}
}
