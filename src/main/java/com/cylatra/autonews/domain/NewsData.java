/*
 * Wraps a news list response. The JSONObject constructor reads a code envelope and parses "data"
 * only on code 200, while the string constructor treats the whole text as the data with no
 * envelope. Data holds the parsed NewsItem list, ads and paging values.
 */
package com.cylatra.autonews.domain;

import com.cylatra.autonews.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsData {
	public int code;
	public Data data;

	/**
	 * For any code other than 200, data stays null, so callers must check code or data before
	 * reading it.
	 */
	public NewsData(JSONObject object) throws JSONException {
		this.code = object.getInt("code");
		if (code == 200) {
			data = new Data(object.getJSONObject("data"));
		}
	}

	/**
	 * No envelope is read here, so code stays 0 even when parsing succeeds.
	 */
	public NewsData(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		data = new Data(object);
	}

	public class Data {
		public ArrayList<NewsItem> newsList = new ArrayList<NewsItem>();
		/**
		 * Nothing in this class fills adArray; it stays null.
		 */
		public String[] adArray = null;
		public ArrayList<AdBean> adList = new ArrayList<AdBean>();
		public int offset;
		public int len;
		public int numFound;
		public int ltime;
		
		public Data(JSONObject object) throws JSONException {
			offset = object.getInt("offset");
			len = object.getInt("len");
			// numFound is optional and stays 0 when absent; offset, len, ltime and list are
			// required.
			if(object.has("numFound"))
			numFound = object.getInt("numFound");
			ltime = object.getInt("ltime");
			JSONArray jsonArray = object.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				// Entries are read as text first: those that are empty or read "null" are skipped,
				// and the rest are re-parsed into JSONObjects for NewsItem.
				String obj = jsonArray.getString(i);
				if (!StringUtil.isEmpty(obj) && !"null".equalsIgnoreCase(obj))
					newsList.add(new NewsItem(new JSONObject(obj)));
			}
			// The ad array is optional, but each ad in it needs all five AdBean keys.
			if (object.has("ad")) {
				jsonArray = object.getJSONArray("ad");
				for (int i = 0; i < jsonArray.length(); i++) {
					adList.add(new AdBean(jsonArray.getJSONObject(i)));
				}
			}
		}
	}
}
