/*
 * Extends the brand-model list with sticky headers and a section index keyed on each model's
 * initial. Whenever setModels or addModels changes the rows, the section start positions and
 * letters are rebuilt from runs of equal initials, and the indexer and header-id methods answer
 * from them. clear empties the rows and sections together; restore rebuilds from the current rows;
 * both refresh the view.
 */
package com.cylatra.autonews.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.view.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配器，Header内容分别绑定Header数据列表里对应的数据
 */
public class BrandModel_expand_Adaptor extends BrandModelAdaptor implements StickyListHeadersAdapter, SectionIndexer {
	private int[] mSectionIndices;// 页码index数组

	private Character[] mSectionLetters;// 页码标记（a-z）

	/**
	 * The super constructor already sets inflater, context and from, so repeating the assignments
	 * here leaves them unchanged.
	 */
	public BrandModel_expand_Adaptor(Context cxt) {
		super(cxt);
		inflater = LayoutInflater.from(cxt);
		context = cxt;
	}

	public BrandModel_expand_Adaptor(Context cxt, String from) {
		super(cxt, from);
		inflater = LayoutInflater.from(cxt);
		context = cxt;
		this.from = from;
	}

	/**
	 * Sections are rebuilt only when the new list is non-empty, because getSectionIndices reads
	 * the first model.
	 */
	public void setModels(List<BrandModel> brandModels) {
		super.setModels(brandModels);
		if (brandModels != null && brandModels.size() > 0) {
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
		}
	}

	/**
	 * Rebuilds the sections every time, so the list must hold at least one model after appending.
	 */
	public void addModels(List<BrandModel> brandModels) {
		super.addModels(brandModels);
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
	}

	/**
	 * Initials A, A, B give starts [0, 2]. The list must already keep equal initials together, or
	 * the same letter forms more than one section.
	 */
	private int[] getSectionIndices() {
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		String lastFirstChar = brandModels.get(0).getInitial();
		sectionIndices.add(0);
		for (int i = 1; i < brandModels.size(); i++) {
			if (!brandModels.get(i).getInitial().equals(lastFirstChar)) {
				lastFirstChar = brandModels.get(i).getInitial();
				sectionIndices.add(i);
			}
		}
		int[] sections = new int[sectionIndices.size()];
		for (int i = 0; i < sectionIndices.size(); i++) {
			sections[i] = sectionIndices.get(i);
		}
		return sections;
	}

	private Character[] getSectionLetters() {
		Character[] letters = new Character[mSectionIndices.length];
		for (int i = 0; i < mSectionIndices.length; i++) {
			letters[i] = brandModels.get(mSectionIndices[i]).getInitial().charAt(0);
		}
		return letters;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	/**
	 * With no sections, as after clear, this returns 0. Otherwise an out-of-range section is
	 * clamped, so with starts [0, 2] section 5 returns 2.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (mSectionIndices.length == 0) {
			return 0;
		}

		if (section >= mSectionIndices.length) {
			section = mSectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return mSectionIndices[section];
	}

	/**
	 * After clear the array is empty, so every position maps to section -1.
	 */
	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		final HeaderViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.subpage_4s_list_item_head, null);
			holder = new HeaderViewHolder();
			holder.textview = (TextView) convertView.findViewById(R.id.textview);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		BrandModel brand = brandModels.get(position);
		holder.textview.setText(brand.getInitial());
		return convertView;
	}

	class HeaderViewHolder {
		TextView textview;
	}

	/**
	 * The first character of the initial, widened to long, is the header id, so rows sharing a
	 * first letter share one header.
	 */
	@Override
	public long getHeaderId(int position) {
		return brandModels.get(position).getInitial().charAt(0);
	}


	/**
	 * Installs a new empty list instead of clearing the old one, so a list earlier passed to
	 * setModels keeps its contents.
	 */
	public void clear(){
		brandModels = new ArrayList<BrandModel>();
		mSectionIndices =  new int[0];
		mSectionLetters = new Character[0];
		this.notifyDataSetChanged();
	}

	/**
	 * Copies the current rows into a new list, detaching it from the caller's list, and recomputes
	 * the section starts when rows exist before refreshing.
	 */
	public void restore(){
		brandModels = new ArrayList<BrandModel>(brandModels);
		if (brandModels.size() > 0) {
			mSectionIndices = getSectionIndices();
		}
		this.notifyDataSetChanged();
	}
}
