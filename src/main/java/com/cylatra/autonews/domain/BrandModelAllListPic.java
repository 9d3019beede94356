/*
 * Collects Category entries and CategoryPicList entries, filled one at a time through the two add
 * methods.
 */
package com.cylatra.autonews.domain;

import java.util.ArrayList;
import java.util.List;

//车型列表 图片 封装类
public class BrandModelAllListPic {

	/**
	 * Both lists start empty rather than null, so the add methods work right after construction; a
	 * setter replaces the list, and later adds go into the new one.
	 */
	private List<Category> categoryList = new ArrayList<Category>();
	private List<CategoryPicList> defaultPicList = new ArrayList<CategoryPicList>();
	
	public void addCategory(Category category)
	{
		categoryList.add(category);
	}

	public void addCategoryPiclist(CategoryPicList categoryPicList) {
		defaultPicList.add(categoryPicList);
	}

	public List<Category> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<Category> categoryList) {
		this.categoryList = categoryList;
	}

	public List<CategoryPicList> getDefaultPicList() {
		return defaultPicList;
	}

	public void setDefaultPicList(List<CategoryPicList> defaultPicList) {
		this.defaultPicList = defaultPicList;
	}
}
