package com.cylatra.autonews.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.Param;
import com.cylatra.autonews.view.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticky-header list of one car's parameters. Each row shows a parameter's name and value; rows
 * are grouped under a header per parameter group (Param.getParamName()), and the groups are the
 * list's sections.
 */
public class ParamBaseAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

	protected LayoutInflater mInflater;
	protected List<Param> params;
	// First position of each group, and the group names in the same order.
	private int[] mSectionIndices;
	private String[] mSectionNames;

	public ParamBaseAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		params = new ArrayList<Param>();
		mSectionIndices = new int[0];
		mSectionNames = new String[0];
	}

	/**
	 * Replaces the rows. The params of a group must be next to each other, as the server lists
	 * them. The caller calls notifyDataSetChanged.
	 */
	public void setParams(List<Param> params) {
		this.params = params;
		ArrayList<Integer> indices = new ArrayList<Integer>();
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < params.size(); i++) {
			String group = params.get(i).getParamName();
			if (i == 0 || !TextUtils.equals(group, names.get(names.size() - 1))) {
				indices.add(i);
				names.add(group);
			}
		}
		mSectionIndices = new int[indices.size()];
		for (int i = 0; i < indices.size(); i++) {
			mSectionIndices[i] = indices.get(i);
		}
		mSectionNames = names.toArray(new String[names.size()]);
	}

	@Override
	public int getCount() {
		return params.size();
	}

	@Override
	public Object getItem(int position) {
		return params.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_param, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.value = (TextView) convertView.findViewById(R.id.value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Param param = params.get(position);
		holder.name.setText(param.getName());
		holder.value.setText(param.getValue());
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.brandmodelcarhead_item, parent, false);
			holder = new HeaderViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		holder.text.setText(params.get(position).getParamName());
		return convertView;
	}

	/**
	 * The index of the row's group, so each group gets its own header even when two group names
	 * start with the same character.
	 */
	@Override
	public long getHeaderId(int position) {
		return getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return mSectionNames;
	}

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
	 * The last group starting at or before position.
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

	static class HeaderViewHolder {
		TextView text;
	}

	static class ViewHolder {
		TextView name;
		TextView value;
	}
}
