/*
 * Holds one advertisement entry, built either from five plain strings or from a JSON object in
 * which docId, imgsrc, template, url and title are all required.
 */
package com.cylatra.autonews.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdBean implements Serializable {
	public AdBean(String docId, String imgsrc, String template, String url,
			String title) throws JSONException {
		super();
		this.docId = docId;
		this.imgsrc = imgsrc;
		this.template = template;
		this.url = url;
		this.title = title;
	}

	/**
	 * Each getString throws JSONException when its key is absent, so one missing key aborts this
	 * ad and, through NewsData.Data, the whole response parse.
	 */
	public AdBean(JSONObject json) throws JSONException {
		docId = json.getString("docId");
		imgsrc = json.getString("imgsrc");
		template = json.getString("template");
		url = json.getString("url");
		title = json.getString("title");
	}

	private static final long serialVersionUID = 1L;
	public String docId = "";
	public String imgsrc = "";
	public String template = "";
	public String url = "";
	public String title = "";
}
