/*
 * Serializable comment with author name, avatar URL, text, like count, time and replies, built
 * from values or from a server JSON object; each Reply holds only a nickname.
 */
package com.cylatra.autonews.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id = 0;
	public int docId = 0;
	public String nickname = "";
	public String headImgUrl = "";
	public String content = "";
	public int zan = 0;
	public long time = 0;
	/**
	 * Neither constructor sets isZan, so it stays false unless a caller changes it.
	 */
	public boolean isZan = false;
	public ArrayList<Reply> replys = new ArrayList<CommentBean.Reply>();

	/**
	 * A null replyName leaves replys empty; otherwise exactly one Reply is added, so a comment
	 * built here has at most one reply.
	 */
	public CommentBean(int id, int docId, String nickName, String headImgurl,
			String content, int zan, long time, String replyName) {
		super();
		this.id = id;
		this.docId = docId;
		this.nickname = nickName;
		this.content = content;
		this.headImgUrl = headImgurl;
		this.zan = zan;
		this.time = time;
		if (replyName != null)
			this.replys.add(new Reply(replyName));
	}

	/**
	 * docId is not read here and stays 0; "reply" is optional, but when present every element
	 * needs a nickname or the constructor throws.
	 */
	public CommentBean(JSONObject object) throws JSONException {
		this.id = object.getInt("id");
		this.time = object.getLong("time");
		this.content = object.getString("content");
		this.headImgUrl = object.getString("headImgUrl");
		this.nickname = object.getString("nickname");
		this.zan = object.getInt("zan");
		if (object.has("reply")) {
			JSONArray arr = object.getJSONArray("reply");
			for (int i = 0; i < arr.length(); i++) {
				this.replys.add(new Reply(arr.getJSONObject(i)));
			}
		}

	}

	/**
	 * As a non-static inner class, each Reply holds a reference to its enclosing CommentBean,
	 * which is serialized along with it.
	 */
	public class Reply implements Serializable {
		private static final long serialVersionUID = 1L;
		public String nickname;

		public Reply(JSONObject object) throws JSONException {
			this.nickname = object.getString("nickname");
		}

		public Reply(String name) {
			nickname = name;
		}
	}

}
