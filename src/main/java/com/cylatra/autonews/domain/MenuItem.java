/*
 * Menu entry holding an id, two image resource ints and a title, all public.
 */
package com.cylatra.autonews.domain;

public class MenuItem {

	public int id;
	public int imageRes;
	public int imageResH;
	public String title;

	public MenuItem(int id, int imageRes, int imageResH, String title) {
		super();
		this.id = id;
		this.imageRes = imageRes;
		this.imageResH = imageResH;
		this.title = title;
	}

}
