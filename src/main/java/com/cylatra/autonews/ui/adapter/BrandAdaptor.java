/*
 * Feeds a sticky-header list of car brands grouped by initial letter. setListBrand stores the rows
 * and finds where each run of equal initials starts; the SectionIndexer methods answer from those
 * start positions and letters. getHeaderId gives every row with the same first character one
 * shared header. Row 0 is drawn as a grid of the brands given to setHotBrand, and each later row
 * shows a logo and a name. The constructor used decides where a tap on a grid cell goes: the
 * fragment's activity, the BrandModelsConstractActivity, or a new BrandModelsActivity.
 */
package com.cylatra.autonews.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.Brand;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.selectcar.SlidingMenuAboveSelectCar;
import com.cylatra.autonews.ui.selectcar.brand.BrandModelsActivity;
import com.cylatra.autonews.ui.selectcar.brand.BrandModelsConstractActivity;
import com.cylatra.autonews.ui.selectcar.brand.FragmentBrand;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.view.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;

/**
 * 适配器，Header内容分别绑定Header数据列表里对应的数据
 */
@SuppressLint("InflateParams")
public class BrandAdaptor extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Public, and replaced as a whole by setListBrand; the adapter reads the caller's list
     * directly rather than a copy.
     */
    public ArrayList<Brand> brands = new ArrayList<Brand>();
    private BrandModelsConstractActivity constractActivity;
    private FragmentBrand fragmentBrand;
    private ArrayList<Integer> headIndexList;
    /**
     * Read each time row 0 is bound to build its grid, so changes here show the next time that row
     * is drawn.
     */
    public ArrayList<Brand> hotBrands;
    /**
     * Start position of each run of equal initials, parallel to mSectionLetters. Both arrays are
     * rebuilt only when setListBrand gets a non-empty list, so an empty list leaves the previous
     * arrays in place.
     */
    private int[] mSectionIndices;// 页码index数组

    private Character[] mSectionLetters;// 页码标记（a-z）

    public BrandAdaptor(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        headIndexList = new ArrayList<Integer>();
    }

    /**
     * The two extra constructors only record the host that row 0's grid clicks are routed to. With
     * the plain constructor both hosts stay null and every grid click starts BrandModelsActivity.
     */
    public BrandAdaptor(Context context, BrandModelsConstractActivity constractActivity) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        headIndexList = new ArrayList<Integer>();
        this.constractActivity = constractActivity;
    }

    public BrandAdaptor(Context context, FragmentBrand fragmentBrand) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        headIndexList = new ArrayList<Integer>();
        this.fragmentBrand = fragmentBrand;
    }

    /**
     * Takes the list by reference and recomputes the section arrays. This assumes brands arrive
     * already ordered so that equal initials sit next to each other.
     */
    public void setListBrand(ArrayList<Brand> rbs) {
        brands = rbs;
        if (brands != null && brands.size() > 0) {
            mSectionIndices = getSectionIndices();
            mSectionLetters = getSectionLetters();
        }

    }

    public void setHotBrand(ArrayList<Brand> hotBrands) {
        this.hotBrands = hotBrands;
    }

    public void setHeadIndexlist(ArrayList<Integer> headIndexList) {
        this.headIndexList = headIndexList;
    }

    /**
     * Walks the list once and records each index whose initial string differs from the previous
     * row's. For initials A, A, B, C, C the result is [0, 2, 3]. A later repeat such as A, B, A
     * gives a second A section at index 2.
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        String lastFirstChar = brands.get(0).getInitial();
        sectionIndices.add(0);
        for (int i = 1; i < brands.size(); i++) {
            if (!brands.get(i).getInitial().equals(lastFirstChar)) {
                lastFirstChar = brands.get(i).getInitial();
                sectionIndices.add(i);
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    /**
     * Takes the first character of the initial at each section start, so [0, 2, 3] above yields A,
     * B, C. It reads mSectionIndices, so it must run after getSectionIndices.
     */
    private Character[] getSectionLetters() {
        Character[] letters = new Character[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            letters[i] = brands.get(mSectionIndices[i]).getInitial().charAt(0);
        }
        return letters;
    }

    /**
     * Row 0 always renders the hot-brand grid, whatever brands.get(0) holds, though its header
     * still comes from that brand's initial. Every other row shows its brand's logo and name.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Brand rb = brands.get(position);
        switch (position) {
            case 0:
                HotViewHolder hotViewHolder;
                // The two row kinds use different layouts. A recycled view is reused only when its
                // tag holds the matching holder type; otherwise a fresh layout is inflated.
                if (convertView != null && convertView.getTag() instanceof HotViewHolder) {
                    hotViewHolder = (HotViewHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.subpage_brand_list_item_hot, null);
                    hotViewHolder = new HotViewHolder();
                    hotViewHolder.gridview = (GridView) convertView.findViewById(R.id.gridview);
                    convertView.setTag(hotViewHolder);
                }
                // A new grid adapter over hotBrands is built on every bind of row 0.
                BrandGirdAdapter gridViewAdapter = new BrandGirdAdapter(hotBrands, mContext);
                hotViewHolder.gridview.setAdapter(gridViewAdapter);
                hotViewHolder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        // The clicked cell's Brand is read from the tag on its textview rather
                        // than looked up by pos, so the grid adapter must store it there.
                        Brand rb = (Brand) view.findViewById(R.id.textview).getTag();
                        // Routing order: a FragmentBrand host wins, and its activity must be a
                        // SlidingMenuAboveSelectCar for the cast to succeed. Next comes the
                        // constract activity. Otherwise BrandModelsActivity is started with the
                        // brand as INTENT_INFO1.
                        if (rb != null && fragmentBrand != null) {
                            ((SlidingMenuAboveSelectCar) fragmentBrand.getActivity()).initModelData(rb);
                        } else if (rb != null && constractActivity != null) {
                            constractActivity.initModelData(rb);
                        } else {
                            Intent intent = new Intent(mContext, BrandModelsActivity.class);
                            intent.putExtra(ConstantUtil.INTENT_INFO1, rb);
                            mContext.startActivity(intent);
                        }
                    }
                });
                break;
            default:
                ListViewHolder holder;
                if (convertView != null && convertView.getTag() instanceof ListViewHolder) {
                    holder = (ListViewHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.subpage_4s_list_item, null);
                    holder = new ListViewHolder();
                    holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
                    holder.textview = (TextView) convertView.findViewById(R.id.textview);
                    convertView.setTag(holder);
                }
                // The image address is the brand's logo value, then a slash, then the
                // URL_IMG_BRAND_LOGO suffix.
                GlobalApplication.getImageLoader().displayImage(brands.get(position).getLogo() + "/" + ConstantUtil.URL_IMG_BRAND_LOGO, holder.imageview,
                        GlobalApplication.getLoaderOptionsImageBrand());
                holder.textview.setText(rb.getName());
                holder.textview.setTag(brands.get(position));
                break;
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Brand getItem(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ListViewHolder {
        TextView textview;
        ImageView imageview;
    }

    class HotViewHolder {
        GridView gridview;
    }

    /**
     * A header view is inflated once and its holder reused on recycling. Its text is the initial
     * of the row the header belongs to.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.subpage_4s_list_item_head, null);
            holder = new HeaderViewHolder();
            holder.textview = (TextView) convertView.findViewById(R.id.textview);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        Brand brand = brands.get(position);
        holder.textview.setText(brand.getInitial());
        // Only the header of the first group, the one above the hot-brand grid row, shows its
        // image.
        if (position == 0)
            holder.imageView.setVisibility(View.VISIBLE);
        else
            holder.imageView.setVisibility(View.GONE);
        return convertView;
    }

    class HeaderViewHolder {
        TextView textview;
        ImageView imageView;
    }

    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }

    /**
     * Clamps an out-of-range section to the nearest valid one. With starts [0, 2, 3], section 7
     * becomes 2 and returns 3, and section -1 becomes 0 and returns 0.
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
     * Returns one less than the first section whose start lies beyond position. With starts [0, 2,
     * 3], position 1 stops at index 1 and returns 0, and position 4 passes every start and returns
     * 2.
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

    /**
     * The header id is the first character of the initial widened to long, so 'B' gives 66.
     * Neighbouring rows with the same first letter therefore share one header even when their full
     * initial strings differ.
     */
    @Override
    public long getHeaderId(int position) {
        return brands.get(position).getInitial().charAt(0);
    }

}
