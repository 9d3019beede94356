package com.cylatra.autonews.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picture of a series or trim in a category (requests 1315 and 1333): its id and URL. The picture
 * screens cache each item's JSON object (PicDao) and rebuild the picture from it.
 */
public class PicAllBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String picUrl;
	private String categoryId;

	public void setId(String id) {
		this.id = id;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * Fills the picture from a cached item object: picUrl, and id where the grid stored one (the
	 * pager's items have none); the category id is not in it. A text that does not parse leaves
	 * the fields unset.
	 */
	public void setDataByJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			picUrl = object.getString("picUrl");
			if (object.has("id")) {
				id = object.getString("id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
