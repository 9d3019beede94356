/*
 * Serializable news summary with id, title, time, channel and visit count, all set by its single
 * constructor.
 */
package com.cylatra.autonews.domain;

import java.io.Serializable;

public class NewsBean implements Serializable  {

 	private static final long serialVersionUID = 1L;
	public int id;
	public long time;
	public int channel;
	public String title;
	public int vistorCount;
	
	public NewsBean(int id, String title, long time, int channel,
			int vistorCount) {
		super();
		this.id = id;
		this.title = title;
		this.time = time;
		this.channel = channel;
		this.vistorCount = vistorCount;
	}

}
