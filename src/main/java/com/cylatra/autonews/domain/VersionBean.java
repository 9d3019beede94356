/*
 * Serializable version info from JSON: buildNo is required, while appVersion, changeLog and
 * downloadUrl are read in one guarded block.
 */
package com.cylatra.autonews.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// 软件版本信息
public class VersionBean implements Serializable {
	public int buildNo=0;
	public String appVersion="";
	public String changeLog = "";
	public String downloadUrl ="";
	
	public VersionBean(JSONObject json) throws JSONException {
		buildNo = json.getInt("buildNo");
		// The three reads run in order inside one try, so if appVersion fails, changeLog and
		// downloadUrl keep their "" defaults too; the exception is only logged.
		try {
		appVersion = json.getString("appVersion");
		changeLog = json.getString("changeLog");
		downloadUrl = json.getString("downloadUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
