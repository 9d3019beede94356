package com.cylatra.autonews.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named group of parameters (an item of the params array of requests 1330, 1331 and 2023). The
 * parameter screens cache each group's JSON object (ParamDao) and rebuild the group from it.
 */
public class ParamListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private List<Param> list = new ArrayList<Param>();

	public void setName(String name) {
		this.name = name;
	}

	public List<Param> getList() {
		return list;
	}

	public void addParam(Param param) {
		list.add(param);
	}

	/**
	 * Fills the group from a cached group object {name, list: [{name, value[, value2]}]}, as the
	 * screens do from the reply: each parameter gets the group's name as its paramName. A text
	 * that does not parse leaves the parameters read before it.
	 */
	public void setParamFromjson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			name = object.getString("name");
			JSONArray array = object.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				Param param = new Param();
				param.setName(item.getString("name"));
				param.setValue(item.getString("value"));
				if (item.has("value2")) {
					param.setValue2(item.getString("value2"));
				}
				param.setParamName(name);
				addParam(param);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
