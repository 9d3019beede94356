/*
 * Adds sticky-list headers to ParamBaseAdapter. Each header is labelled with the parameter name of
 * the row it belongs to, and the row data and inflater come from the inherited params and
 * mInflater.
 */
package com.cylatra.autonews.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.Param;
import com.cylatra.autonews.view.stickylistheaders.StickyListHeadersAdapter;

/**
 * 适配器，Header内容分别绑定Header数据列表里对应的数据
 */
public class CarParamBaseAdapter extends ParamBaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    public CarParamBaseAdapter(Context context) {
        super(context);
    }

    /**
     * Inflates against parent without attaching it, so the header gets the parent's layout
     * parameters. The holder kept in the tag is reused for recycled headers.
     */
    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.brandmodelcar_paramhead_item, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        Param param = params.get(position);
        holder.text.setText(param.getParamName());
        return convertView;
    }

}
