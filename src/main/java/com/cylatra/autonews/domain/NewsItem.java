/*
 * Serializable news list item, built from values or parsed from JSON. The layout value and the
 * presence of the "layout" key decide where image URLs come from and how many go into imgs.
 */
package com.cylatra.autonews.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	public int replyCount;
	/**
	 * The default 0 survives only through the value constructor; JSON parsing always ends with
	 * layout set, as 1 when the key is absent.
	 */
	public int layout = 0;
	public long time;
	public String source;
	public String title;
	public String author;
	public String url_3w;
	public String url_3g;
	public String docType;
	public String icon;
	public List<String> imgs = new ArrayList<String>();

	public String tag;

	/**
	 * time arrives as an int and is widened to long; imgs gets exactly three entries in order,
	 * nulls included.
	 */
	public NewsItem(int id, int replyCount, int layout, int time,
			String title, String source, String url_3w, String url_3g,
			String ims1, String ims2, String ims3, String author, String docType, String icon)
			throws JSONException {
		super();
		this.id = id;
		this.replyCount = replyCount;
		this.layout = layout;
		this.time = time;
		this.title = title;
		this.author = author;
		this.source = source;
		this.url_3w = url_3w;
		this.url_3g = url_3g;
		this.docType = docType;
		this.icon = icon;
		imgs.add(0, ims1);
		imgs.add(1, ims2);
		imgs.add(2, ims3);
	}

	/**
	 * docId maps to id; replyCount, time, title, author, source, url_3w, url_3g, docType and icon
	 * are required, while tag is optional.
	 */
	public NewsItem(JSONObject object) throws JSONException {
		this.id = object.getInt("docId");
		this.replyCount = object.getInt("replyCount");
		// isLayout records whether the key existed, since the field's value alone cannot tell a
		// missing key from a sent layout of 0.
		boolean isLayout = false;
		if (object.has("layout")) {
			this.layout = object.getInt("layout");
			isLayout = true;
		}
		this.time = object.getLong("time");
		this.title = object.getString("title");
		this.author = object.getString("author");
		this.source = object.getString("source");
		this.url_3w = object.getString("url_3w");
		this.url_3g = object.getString("url_3g");
		this.docType = object.getString("docType");
		this.icon = object.getString("icon");

		if (object.has("tag"))
			this.tag = object.getString("tag");
		// With "layout" present, URLs come from the img array, each object's imgsrc, so three
		// objects give three entries whatever the layout value. Without it, layout is forced to 1
		// and img is read as one plain string, giving exactly one entry.
		if (isLayout) {
			JSONArray jsonArray = object.getJSONArray("img");
			for (int i = 0; i < jsonArray.length(); i++) {
				imgs.add(jsonArray.getJSONObject(i).getString("imgsrc"));
			}
		} else {
			this.layout = 1;
			imgs.add(object.getString("img"));
		}
	}

}
