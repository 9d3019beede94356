/*
 * Feeds a sticky-header list that compares two values per parameter row, grouping adjacent rows by
 * param name. setParams copies the rows and works out where each group starts.
 * getPositionForSection and getSectionForPosition map between those group starts and row
 * positions, while getHeaderView and getHeaderId label and key the headers. setShowAll(false)
 * drops rows whose two values match, editing the same list that getView reads, and setShowValue
 * picks which value columns are filled. Neither of those two notifies the list, whereas clear and
 * restore do.
 */
package com.cylatra.autonews.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.Param;
import com.cylatra.autonews.view.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class ConstractParamBaseAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private List<Param> params;
    /**
     * Start position of each group of adjacent rows with the same param name, ascending and
     * beginning at 0; setParams and restore rebuild it, and clear empties it.
     */
    private int[] mSectionIndices;
    /**
     * Returned by getSections; only clear assigns it, with an empty array.
     */
    private Character[] mSectionLetters;
    private LayoutInflater mInflater;
    /**
     * 0 shows both values, 1 only getValue, 2 only getValue2; for any other number getView leaves
     * both value columns untouched.
     */
    private int showvalue = 0;

    private final Context mContext;

    public ConstractParamBaseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        params = new ArrayList<Param>();
    }

    /**
     * Replaces the rows with a copy (setShowAll removes from it); null or empty input changes nothing.
     * No notifyDataSetChanged here, so the caller must notify.
     */
    public void setParams(List<Param> params) {
        if (params != null && params.size() > 0) {
            this.params = new ArrayList<Param>(params);
            mSectionIndices = getSectionIndices();
        }

    }

    public void setShowValue(int showv) {
        this.showvalue = showv;
    }

    public void setShowAll(boolean showall) {
        refreshData(showall);
    }

    /**
     * Walks by index and steps i back after each removal so the row shifted into slot i is still
     * checked. A row is removed when both values are the same reference (including both null), or
     * both are non-null and equal; a row with one null and one set value is kept. Group starts are
     * not recomputed here; restore does that.
     */
    private void refreshData(boolean showAll) {// 筛选比较的数据
        int count = params.size();
        if (!showAll) {
            for (int i = 0; i < count; i++) {
                Param param = params.get(i);
                if (param.getValue() == param.getValue2()) {
                    params.remove(i);
                    i--;
                    count--;
                } else if (param.getValue() != null && param.getValue2() != null) {
                    if (param.getValue().equals(param.getValue2())) {
                        params.remove(i);
                        i--;
                        count--;
                    }
                }
            }
        } else {
            return;
        }
    }

    /**
     * Needs at least one row because it reads row 0; setParams and restore only call it when there
     * are rows. A new group starts wherever a name differs from the row before it, so names A, A,
     * B, B, A give [0, 2, 4].
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        String lastFirstChar = params.get(0).getParamName();
        sectionIndices.add(0);
        for (int i = 1; i < params.size(); i++) {
            if (!params.get(i).getParamName().equals(lastFirstChar)) {
                lastFirstChar = params.get(i).getParamName();
                sectionIndices.add(i);
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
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
        Param c = params.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.brandconstractparamters_item, parent, false);
            holder.bgList = (LinearLayout) convertView.findViewById(R.id.bg_list);
            holder.title = (TextView) convertView.findViewById(R.id.name);
            holder.value = (TextView) convertView.findViewById(R.id.value);
            holder.value2 = (TextView) convertView.findViewById(R.id.value2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // TextUtils.equals treats two nulls as equal, so such a row gets the plain background like
        // a matching pair; differing values get the tinted one.
        if (TextUtils.equals(c.getValue(), c.getValue2())) {
            holder.bgList.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.bgList.setBackgroundColor(Color.parseColor("#ffefef"));
        }
        holder.title.setText(c.getName());
        if (showvalue == 0) {
            holder.value.setText(c.getValue());
            holder.value2.setText(c.getValue2());
        } else if (showvalue == 1) {
            holder.value.setText(c.getValue());
            holder.value2.setText("");
        } else if (showvalue == 2) {
            holder.value2.setText(c.getValue2());
            holder.value.setText("");
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.brandmodelcarhead_item, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        final Param c = params.get(position);
        // The header shows the full param name of the row at this position.
        holder.text.setText(c.getParamName());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Header ids use only the first character of the param name, so rows whose names start
        // with the same character share one header id.
        return params.get(position).getParamName().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        if (mSectionIndices.length == 0) {
            return 0;
        }

        // Out-of-range sections are clamped: with starts [0, 2, 4], section 7 gives 4 and -1 gives
        // 0.
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the group before the first start that lies beyond the position: with starts [0,
        // 2, 4], position 3 stops at i = 2 and gives 1, while position 5 passes every start and
        // gives 2.
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }

    public void clear() {
        params = new ArrayList<Param>();
        mSectionIndices = new int[0];
        mSectionLetters = new Character[0];
        notifyDataSetChanged();
    }

    public void restore() {
        // Re-copies the current, possibly filtered rows and rebuilds the group starts from them
        // before notifying.
        params = new ArrayList<Param>(params);
        if (params.size() > 0) {
            mSectionIndices = getSectionIndices();
        }
        notifyDataSetChanged();
    }

    class HeaderViewHolder {
        TextView text;
    }

    static class ViewHolder {
        LinearLayout bgList;
        TextView title;
        TextView value;
        TextView value2;
    }

}
