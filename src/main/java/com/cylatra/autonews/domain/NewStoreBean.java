/*
 * Saved news entry with id, time and title, an optional cover and visitor count, plus two boolean
 * flags that start false and no constructor sets.
 */
package com.cylatra.autonews.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class NewStoreBean {
	
	public int docId;

	/**
	 * cover 收藏的时候没有
	 */
	public String cover;
	public long time;
	public String title;
	public boolean isshow = false;
	public boolean isselect = false;
	//点击量
	public int visitorCount;
	/**
	 * cover stays null and visitorCount 0 with this constructor.
	 */
	public NewStoreBean(int docId, long time, String title) throws JSONException {
		super();
		this.docId = docId;
		this.time = time;
		this.title = title;
	}
	
	public NewStoreBean(int docId, long time, String title,String cover) throws JSONException {
		super();
		this.docId = docId;
		this.time = time;
		this.title = title;
		this.cover = cover;
	}

	public NewStoreBean(int docId, long time, String title,String cover,int visitorCount) throws JSONException {
		super();
		this.docId = docId;
		this.time = time;
		this.title = title;
		this.cover = cover;
		this.visitorCount = visitorCount;
	}

	/**
	 * Only docId, time and title come from JSON; cover stays null and visitorCount 0, as with the
	 * three-argument constructor.
	 */
	public NewStoreBean(JSONObject object) throws JSONException {
		this.docId = object.getInt("docId");
		this.time = object.getLong("time");
		this.title = object.getString("title");
	}

}
