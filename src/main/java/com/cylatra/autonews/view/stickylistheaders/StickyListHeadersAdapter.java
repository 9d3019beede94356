package com.cylatra.autonews.view.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter whose rows are grouped into sections; each section gets one header view.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	/**
	 * The header of the section that position belongs to. convertView is an older header view to
	 * reuse, or null.
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * Rows with the same id form one section; a section's rows must be next to each other.
	 */
	long getHeaderId(int position);
}
