/*
 * Same paging layout as CommentData, but each element becomes a MyCommentBean, so an element that
 * lacks avatar or nickname is filled from the cached user instead of failing the page.
 */
package com.cylatra.autonews.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentData {
	public int offset;
	public int len;
	public int numFound;
	public int ltime;
	public ArrayList<MyCommentBean> list = new ArrayList<MyCommentBean>();
	
	public MyCommentData(JSONObject object) throws JSONException{
		this.offset = object.getInt("offset");
		this.len = object.getInt("len");
		this.numFound = object.getInt("numFound");
		this.ltime = object.getInt("ltime");
		JSONArray jsonArray = object.getJSONArray("list");
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new MyCommentBean(jsonArray.getJSONObject(i)));
		}
	}
}
