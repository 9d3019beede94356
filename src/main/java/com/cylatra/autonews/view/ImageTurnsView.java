/*
 * A banner carousel that shows a list of ads in a ViewPager, with a position indicator and a title
 * line under it. initView stores the list and gives the pager an adapter whose count is
 * Integer.MAX_VALUE. Every page maps to an ad by taking the position modulo the list size, so the
 * user can swipe in either direction for practical purposes without end. When auto-play is on and
 * there is more than one ad, a Timer thread posts a message every 3 seconds, and the handler
 * advances the pager by one page on the UI thread. The timer is cancelled when the view is
 * detached, and it is rebuilt through initView when the view is attached again.
 */
package com.cylatra.autonews.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.AdBean;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.utils.DeviceUtil;
import com.cylatra.autonews.utils.MyLogUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 图片轮播
 */
public class ImageTurnsView extends RelativeLayout {

	Context context = null;

	/* 定时轮播相关 */
	Timer timer = new Timer();
	/**
	 * Built as the view is constructed, so it is bound to that thread's looper, normally the UI
	 * thread. Messages from the Timer thread are handled there, which lets the pager be changed
	 * safely.
	 */
	MyHandler handler = new MyHandler();
	/**
	 * Written by the page change listener and read by the timer task, so auto-advance is skipped
	 * while the user drags or a page is still settling.
	 */
	private int pageScrollState = 0;

	ViewPager viewPager;

	ImagePostionViews postionView;
	private TextView titleTextView;
	private List<AdBean> list;

	/**
	 * The isAutoPlay of the last initView, for onAttachedToWindow to start the timer again.
	 */
	private boolean autoPlay;
	
	private OnImgClickListener l;

	public ImageTurnsView(Context context) {
		super(context);
		((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.image_view, this);
		this.context = context;
		viewPager = (ViewPager) findViewById(R.id.flipper);
		postionView = (ImagePostionViews) findViewById(R.id.postion);
		titleTextView=(TextView) findViewById(R.id.title);
	}

	/**
	 * The list must not be empty, because the adapter and onPageSelected both take a position
	 * modulo list.size(), and an empty list would divide by zero.
	 */
	public void initView(List<AdBean> list, boolean isAutoPlay) {
		this.list = list;
		this.autoPlay = isAutoPlay;
		postionView.initViews(list.size());

		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Starts far from 0 so there is room to swipe backwards. With 5 ads, 300000 % 5 = 0, so
		// the carousel opens on the first ad.
		viewPager.setCurrentItem(300000);
		
		// A single ad never auto-advances. The old timer is cancelled before it is replaced, so
		// two timers never both advance the pager.
		if (isAutoPlay && list.size() > 1) {

			if (timer != null) {
				timer.cancel();
			}

			timer = new Timer();
			TimerTask timerTask = new TimerTask() {

				@Override
				public void run() {
					// Runs on the Timer thread and only posts a message; the pager itself is
					// changed by MyHandler.
					if (pageScrollState == ViewPager.SCROLL_STATE_IDLE) {
						handler.obtainMessage().sendToTarget();
					}
				}
			};
			// The first tick comes after 3000 ms, and then one comes every 3000 ms.
			timer.schedule(timerTask, 3000, 3000);
		}
	}
	
	

	/**
	 * Starts the auto-play that onDetachedFromWindow stopped again, on the picture shown.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoPlay) {
			// initView jumps back to item 300000, so the current item is saved first and restored
			// without animation afterwards.
			int shown = viewPager.getCurrentItem();
			initView(list, true);
			viewPager.setCurrentItem(shown, false);
		}
	}

	/**
	 * A carousel taken off the screen stops its timer, whose thread would otherwise keep posting
	 * to the handler and hold this view and its activity.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A cancelled Timer cannot be scheduled again, which is why initView always creates a new
		// one.
		timer.cancel();
	}

	public void setPostionBackGround(int drawable) {
		postionView.setBackgroundResource(drawable);
	}

	/**
	 * 自定义pagerAdapter
	 * 
	 */
	public class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		// 从0开始~return小，Integer.MAX_VALUE可以实现无限循环
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			MyLogUtil.i("position "+position);
			// For example, with 4 ads, position 300005 gives index 1.
			final int index = position % list.size();
			MyLogUtil.i("index "+index);
			ImageView imageWall;
			// Every page is 200dp high and fills the width, and CENTER_CROP trims the image to
			// that box.
			int h = DeviceUtil.dip2px(200);
			imageWall = new ImageView(context);
			imageWall.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,h));
			imageWall.setScaleType(ImageView.ScaleType.CENTER_CROP);
			GlobalApplication.getImageLoader().displayImage(list.get(index).imgsrc, imageWall,GlobalApplication.getLoaderOptionsAd());
			imageWall.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (l!=null) {
						// Reports the index into the ad list, not the pager position.
						l.onClick(index);
					}
				}
			});
			((ViewPager) container).addView(imageWall, 0);
			return imageWall;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the ImageView itself, so identity comparison is enough.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			pageScrollState = state;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the indicator and the title in step with the page that is shown, whether it
			// was reached by swiping or by the timer.
			final int index= position % list.size();
			postionView.setCurrent(index);
			titleTextView.setText(list.get(index).title);
		}

	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Moves one page forward with animation. Because the count is Integer.MAX_VALUE, the
			// end of the pager is out of practical reach.
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
		}

	}

	public void setOnImgClickListener(OnImgClickListener listener) {
		this.l=listener;
	}

	public interface OnImgClickListener {
		public void onClick(int index);
	}
}
