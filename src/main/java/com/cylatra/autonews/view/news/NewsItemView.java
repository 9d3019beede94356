/*
 * Shows one news list row in one of three layouts chosen by the item's layout code: 0 for text
 * only, 1 for one image, 3 for three images. The constructor inflates the row layout into this
 * view and caches the three containers and their title and image views. setNewItem stores the item
 * and calls setShow. setShow shows only the matching container and points the shared date, tag,
 * comment and icon fields at that container's copies. It then fills them and grays the titles of
 * items whose id is in the application's looked-at set.
 */
package com.cylatra.autonews.view.news;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.NewsItem;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.DateUtil;

import java.util.Date;

public class NewsItemView extends RelativeLayout {
	
	
	/**
	 * Exactly one of these three containers is visible after setShow; the other two are GONE.
	 */
	public RelativeLayout imgView0 = null;
	public RelativeLayout imgView1 = null;
	public RelativeLayout imgView3 = null;
	
	public ImageView image3View1 = null;
	public ImageView image3View2 = null;
	public ImageView image3View3 = null;
	
	public ImageView image1View1 = null;
	
	public TextView image3Title = null;
	public TextView image1Title = null;
	public TextView image0Title = null;
	
	/**
	 * Re-pointed on every setShow call at the copy inside the active container, so they are null
	 * until the first call.
	 */
	public TextView dateView = null;
	public TextView commentView = null;
	private ImageView iconView = null;
	public TextView tagView = null;
	
	private NewsItem newsItem;
	private Context context = null;
	
	public NewsItemView(Context context) {
		super(context);
		this.context = context;
		((Activity)getContext()).getLayoutInflater().inflate(R.layout.news_list_item, this);
		initUI();
	}

	private void initUI() {
		imgView0 = (RelativeLayout) findViewById(R.id.imgView0);
		imgView1 = (RelativeLayout) findViewById(R.id.imgView1);
		imgView3 = (RelativeLayout) findViewById(R.id.imgView3);
		image3View1 = (ImageView) findViewById(R.id.image1);
		image3View2 = (ImageView) findViewById(R.id.image2);
		image3View3 = (ImageView) findViewById(R.id.image3);
		image1View1 = (ImageView) findViewById(R.id.imageView1);
		image3Title = (TextView) findViewById(R.id.title1);
		image1Title = (TextView) findViewById(R.id.title);
		image0Title = (TextView) findViewById(R.id.title2);
	}

	public void setNewItem(NewsItem newsItem) {
		this.newsItem = newsItem;
		setShow(this.newsItem);
	}
	
	/**
	 * Only layout values 0, 1 and 3 assign dateView, tagView, commentView and iconView below.
	 * Layout 1 needs at least one image URL and layout 3 at least three.
	 */
	public void setShow(final NewsItem bean) {
		switch (bean.layout) {
		case 0:
			imgView1.setVisibility(View.GONE);
			imgView3.setVisibility(View.GONE);
			imgView0.setVisibility(View.VISIBLE);
			
			// Each container holds its own date, tag, commentnum and icon views under the same
			// ids. Searching inside imgView0 picks the copy that is actually shown.
			dateView = (TextView) imgView0.findViewById(R.id.date);
			tagView = (TextView) imgView0.findViewById(R.id.tag);
			commentView = (TextView) imgView0.findViewById(R.id.commentnum);
			iconView = (ImageView) imgView0.findViewById(R.id.icon);		
			image0Title.setText(bean.title);
			break;
		case 1:
			imgView1.setVisibility(View.VISIBLE);
			imgView3.setVisibility(View.GONE);
			imgView0.setVisibility(View.GONE);
			
			dateView = (TextView) imgView1.findViewById(R.id.date);
			tagView = (TextView) imgView1.findViewById(R.id.tag);
			commentView = (TextView) imgView1.findViewById(R.id.commentnum);
			iconView = (ImageView) imgView1.findViewById(R.id.icon);
			image1Title.setText(bean.title);
			// The image URL is the first entry of imgs, a "/" and a size suffix. The three-image
			// case uses a different suffix.
			GlobalApplication.getImageLoader().displayImage(bean.imgs.get(0)+"/"+ConstantUtil.URL_IMG_NEW_IMG_ITEM,image1View1, GlobalApplication.getLoaderOptionsImage());
			break;
		case 3:
			imgView1.setVisibility(View.GONE);
			imgView3.setVisibility(View.VISIBLE);
			imgView0.setVisibility(View.GONE);
			
			dateView = (TextView) imgView3.findViewById(R.id.date);
			tagView = (TextView) imgView3.findViewById(R.id.tag);
			commentView = (TextView) imgView3.findViewById(R.id.commentnum);
			iconView = (ImageView) imgView3.findViewById(R.id.icon);
			image3Title.setText(bean.title);
			GlobalApplication.getImageLoader().displayImage(bean.imgs.get(0)+"/"+ConstantUtil.URL_IMG_NEW_IMG_LIST, image3View1, GlobalApplication.getLoaderOptionsImage());
			GlobalApplication.getImageLoader().displayImage(bean.imgs.get(1)+"/"+ConstantUtil.URL_IMG_NEW_IMG_LIST, image3View2, GlobalApplication.getLoaderOptionsImage());
			GlobalApplication.getImageLoader().displayImage(bean.imgs.get(2)+"/"+ConstantUtil.URL_IMG_NEW_IMG_LIST, image3View3, GlobalApplication.getLoaderOptionsImage());
			break;
		}
		
		

		iconView.setVisibility(View.GONE);
		
		// All three titles are recolored, not only the visible one, so no color from an earlier
		// bind stays behind.
		if (GlobalApplication.getLookedIds().contains(bean.id)) {
			image1Title.setTextColor(context.getResources().getColor(R.color.news_list_item_text_color_gray));
			image0Title.setTextColor(context.getResources().getColor(R.color.news_list_item_text_color_gray));
			image3Title.setTextColor(context.getResources().getColor(R.color.news_list_item_text_color_gray));
		}
		else{
			image1Title.setTextColor(context.getResources().getColor(R.color.news_list_item_title_text_color));
			image0Title.setTextColor(context.getResources().getColor(R.color.news_list_item_title_text_color));
			image3Title.setTextColor(context.getResources().getColor(R.color.news_list_item_title_text_color));
		}	
		
		// time is in seconds; the 1000L multiplier makes the product long. For example,
		// 1,500,000,000 s becomes 1,500,000,000,000 ms, which is past the int range.
		dateView.setText(DateUtil.format(new Date(bean.time * 1000L),"yyyy-MM-dd"));
		// A null or empty tag clears both the text and the blue badge background, so a rebound row
		// shows no old tag.
		if(!TextUtils.isEmpty(bean.tag)){
			tagView.setText(bean.tag);
			tagView.setBackgroundResource(R.drawable.tag_blue);
		}else{
			tagView.setText("");
			tagView.setBackgroundDrawable(null);
		}
		if(bean.replyCount==0){
			commentView.setVisibility(View.GONE);
		}else{
			commentView.setVisibility(View.VISIBLE);
		}
		// Appending "" turns the count into a string, since TextView.setText(int) would treat the
		// number as a resource id.
		commentView.setText(bean.replyCount+"");
	}
	
}
