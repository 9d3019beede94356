package com.cylatra.autonews.domain;

/**
 * A cached reply: the request it answers (urlPath), the reply's JSON text and when it was saved
 * (datetime, ms). The parameter cache (ParamDao) also keeps the group's name.
 */
public class DataBean {
	private String urlPath;
	private String jsonstr;
	private String name;
	private long datetime;

	public DataBean() {
	}

	/**
	 * A row of BrandBeanDao or PicDao.
	 */
	public DataBean(String urlPath, String jsonstr, long datetime) {
		this.urlPath = urlPath;
		this.jsonstr = jsonstr;
		this.datetime = datetime;
	}

	/**
	 * A row of ParamDao.
	 */
	public DataBean(String urlPath, String jsonstr, String name, long datetime) {
		this.urlPath = urlPath;
		this.jsonstr = jsonstr;
		this.name = name;
		this.datetime = datetime;
	}

	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public String getJsonstr() {
		return jsonstr;
	}

	public void setJsonstr(String jsonstr) {
		this.jsonstr = jsonstr;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}
}
