/*
 * Parses one page of comments: offset, len, numFound and ltime, then one CommentBean per element
 * of the required "list" array, so a single malformed element aborts the whole page.
 */
package com.cylatra.autonews.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentData {
	public int offset;
	public int len;
	public int numFound;
	public int ltime;
	public ArrayList<CommentBean> list = new ArrayList<CommentBean>();
	
	public CommentData(JSONObject object) throws JSONException{
		this.offset = object.getInt("offset");
		this.len = object.getInt("len");
		this.numFound = object.getInt("numFound");
		this.ltime = object.getInt("ltime");
		JSONArray jsonArray = object.getJSONArray("list");
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new CommentBean(jsonArray.getJSONObject(i)));
		}
	}
}
