/*
 * Serializable comment record with a document id and the text it answers, built from values or
 * from JSON. A missing avatar or nickname in the JSON is taken from the user held by CacheUtil.
 */
package com.cylatra.autonews.domain;

import com.cylatra.autonews.utils.CacheUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id = 0;
	public int docId = 0;
	public String nickname = "";
	public String headImgUrl = "";
	public String content = "";
	public String original = "";
	/**
	 * Neither constructor assigns cover, so it stays "" unless a caller sets it.
	 */
	public String cover = "";
	public long time = 0;

	public MyCommentBean(int id, int docId, String nickName, String headImgUrl,
			String content, String original, long time) {
		super();
		this.id = id;
		this.time = time;
		this.content = content;
		this.docId = docId;
		this.headImgUrl = headImgUrl;
		this.nickname = nickName;
		this.original = original;
	}

	public MyCommentBean(JSONObject object) throws JSONException {
		this.id = object.getInt("id");
		this.time = object.getLong("time");
		this.content = object.getString("content");
		this.docId = object.getInt("docId");
		// A missing or unreadable headImgUrl is caught and replaced by the face of CacheUtil's
		// user, so the parse goes on.
		try {
			this.headImgUrl = object.getString("headImgUrl");
		} catch (Exception e) {
			this.headImgUrl = CacheUtil.getUser().getFace();
		}
		try {
			this.nickname = object.getString("nickname");
		} catch (Exception e) {
			this.nickname = CacheUtil.getUser().getNickname();
		}
		// original is required: unlike the two fields above, a missing key throws JSONException
		// out of the constructor.
		this.original = object.getString("original");
	}

}
