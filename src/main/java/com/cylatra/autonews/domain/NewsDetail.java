/*
 * Parses a news article object into body, source, time, title, reply count and images, plus
 * optional template, head scripts and styles, description, URL, vote block and related articles.
 * Nested classes Relative, Votes with Vote, and Img each parse their own sub-object in the same
 * constructor pass, so a failure anywhere aborts the whole detail.
 */
package com.cylatra.autonews.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetail {
	public String body = "";
	public String source = "";
	public String time = "";
	public String title = "";
	public String description = "";
	public String newsUrl = "";
	public int replyCount = 0;
	public String templete;
	public ArrayList<String> js = new ArrayList<String>();
	public ArrayList<String> css = new ArrayList<String>();
	public ArrayList<Img> imgList = new ArrayList<NewsDetail.Img>();
	public ArrayList<Relative> relatives = new ArrayList<NewsDetail.Relative>();
	public Votes votes;

	/**
	 * body, source, ptime, title, replyCount and img are required; the ptime value is stored in
	 * the time field.
	 */
	public NewsDetail(JSONObject json) throws JSONException {
		// 必有字段
		this.body = json.getString("body");
		this.source = json.getString("source");
		this.time = json.getString("ptime");
		this.title = json.getString("title");
		// templete stays null when "template" is absent, unlike the string fields that default to
		// "".
		if (json.has("template")) {
			templete = json.getString("template");
		}
		// head is optional, and js and css inside it are each optional; absent arrays leave the
		// matching lists empty.
		if (json.has("head")) {
			JSONObject head = json.getJSONObject("head");
			if (head.has("js")) {
				JSONArray js = head.getJSONArray("js");
				for (int i = 0; i < js.length(); i++) {
					this.js.add(js.getString(i));
				}
			}
			if(head.has("css")){
			JSONArray css = head.getJSONArray("css");
			for (int i = 0; i < css.length(); i++) {
				this.css.add(css.getString(i));
			}
			}
		}
		if(json.has("video")){
		}
		// replyCount must be present; its text is parsed with Integer.parseInt, and a non-numeric
		// value such as "1.2k" gives 0 with a logged stack trace instead of aborting.
		String replyCount = json.getString("replyCount");
		try {
			this.replyCount = Integer.parseInt(replyCount);
		} catch (NumberFormatException e) {
			this.replyCount = 0;
			e.printStackTrace();
		}
		// description and newsUrl keep their "" defaults when absent.
		if (json.has("description"))
			// 选填字段
			this.description = json.getString("description");
		if (json.has("newsUrl"))
			this.newsUrl = json.getString("newsUrl");

		// Each image needs both ref and src or the whole parse throws.
		JSONArray img = json.getJSONArray("img");
		for (int i = 0; i < img.length(); i++) {
			imgList.add(new Img(img.getJSONObject(i)));
		}
		// votes stays null when the article has no "voteitem" object.
		if (json.has("voteitem"))
			votes = new Votes(json.getJSONObject("voteitem"));
		if (json.has("relative")) {
			JSONArray relativeArray = json.getJSONArray("relative");
			for (int i = 0; i < relativeArray.length(); i++) {
				relatives.add(new Relative(relativeArray.getJSONObject(i)));
			}
		}
	}

	/**
	 * Related article link; both title and docId are required.
	 */
	public class Relative {
		public int docId;
		public String title;

		public Relative(JSONObject json) throws JSONException {
			title = json.getString("title");
			docId = json.getInt("docId");
		}
	}

	/**
	 * Vote block read from "voteitem"; the JSON key option_type maps to optionType, and its option
	 * array is also keyed "voteitem", one level down.
	 */
	public class Votes {
		public int voteid;
		public String title;
		public int sumnum;
		public String date;
		public int optionType;
		public ArrayList<Vote> votesList = new ArrayList<Votes.Vote>();

		public Votes(JSONObject json) throws JSONException {
			this.title = json.getString("title");
			this.optionType = json.getInt("option_type");
			this.date = json.getString("date");
			this.sumnum = json.getInt("sumnum");
			this.voteid = json.getInt("voteid");
			JSONArray vote = json.getJSONArray("voteitem");
			for (int i = 0; i < vote.length(); i++) {
				votesList.add(new Vote(vote.getJSONObject(i)));
			}
		}

		/**
		 * One vote option: id is kept as a string while num is an int count.
		 */
		public class Vote {
			public String id;
			public int num;
			public String name;

			public Vote(JSONObject json) throws JSONException {
				this.id = json.getString("id");
				this.num = json.getInt("num");
				this.name = json.getString("name");
			}
		}
	}

	/**
	 * Image reference pair; both ref and src are required.
	 */
	public class Img {
		public String ref = "";
		public String src = "";

		public Img(JSONObject json) throws JSONException {
			ref = json.getString("ref");
			src = json.getString("src");
		}
	}

}
