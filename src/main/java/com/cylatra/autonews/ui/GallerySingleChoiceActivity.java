/*
 * Shows a grid of the images in the external media store, led by one tile that starts the camera,
 * and returns the chosen file path. onCreate fills infos with a blank first entry and one entry
 * per media-store row. Each path is stored with a file prefix the image loader can display.
 * Picking a tile strips that prefix and finishes with RESULT_CHOOSE_PICTURE. The camera tile
 * writes to a timestamped path held in photoPath, and onActivityResult passes that path on once
 * ImageUtil.needRotate returns without throwing.
 */
package com.cylatra.autonews.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.base.BaseActivity;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.DeviceUtil;
import com.cylatra.autonews.utils.ImageUtil;
import com.cylatra.autonews.utils.MyLogUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：选择图片 <br/>
 * 
 */
public class GallerySingleChoiceActivity extends BaseActivity {
	public static final String TEMP_FILE_NAME = "tempFileName";
	private GridView mGridView;
	private GridAdapter mGridAdapter;
	private List<ListBean> infos;
	private File mPhotoFile;
	private Cursor cursor;
	/**
	 * Kept in the saved state so the capture path survives if the activity is recreated while the
	 * camera runs.
	 */
	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath");
		}

		// The empty entry at index 0 stands for the camera tile, so grid positions match infos
		// indexes.
		infos = new ArrayList<ListBean>();
		ListBean firstBean = new ListBean();
		infos.add(firstBean);

		cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The DATA column holds the image's file path.
				int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				ListBean bean = new ListBean();
				bean.path = ConstantUtil.FILE_SDCARD_PREFIX + cursor.getString(index);
				infos.add(bean);
			}
			cursor.close();
		}
		cursor = null;

		initTitleBarWithStringBtn(getString(R.string.text_image), null);

		initUI();
	}

	private void initUI() {
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridAdapter = new GridAdapter();
		mGridView.setAdapter(mGridAdapter);
		mGridView.setSelector(new ColorDrawable(0));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A result of -1 from takePicture means the camera could not start, so the screen
				// closes with no result.
				if (position == 0) {
					photoPath = Environment.getExternalStorageDirectory().toString() + ConstantUtil.DIR_MEDIA
							+ System.currentTimeMillis() + ConstantUtil.FILE_JPG;
					int result = DeviceUtil.takePicture(GallerySingleChoiceActivity.this, mPhotoFile, photoPath);
					if (result == -1) {
						ToastUtil.showToastShort(getString(R.string.error_open_camera));
						finish();
					}
				} else {
					Intent data = new Intent();
					// The loader prefix is stripped so the caller receives a plain file path.
					data.putExtra(ConstantUtil.INTENT_PATH, infos.get(position).path.replace(ConstantUtil.FILE_SDCARD_PREFIX, ""));
					setResult(ConstantUtil.RESULT_CHOOSE_PICTURE, data);
					finish();
				}
			}
		});
		// Image loading pauses during a fling but keeps going during an ordinary scroll.
		mGridView.setOnScrollListener(new PauseOnScrollListener(GlobalApplication.getImageLoader(), false, true));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancelled capture, leaves the gallery open.
		if (requestCode == ConstantUtil.REQUEST_TAKE_PICTURE) {
			if (resultCode == RESULT_OK) {
				boolean isError = false;
				try {
					// An exception here skips the result, shows an error toast and closes the
					// screen.
					ImageUtil.needRotate(photoPath);

					Intent extra = new Intent();
					extra.putExtra(ConstantUtil.INTENT_PATH, photoPath);
					setResult(ConstantUtil.RESULT_CHOOSE_PICTURE, extra);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					isError = true;
				}
				if (isError) {
					ToastUtil.showToastLong("拍照出现异常");
					finish();
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoPath", photoPath);
	}

	class ListBean {
		public String path;
	}

	public class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Type 0 is the camera tile and type 1 is every photo, so a recycled convertView always
		 * has the layout its position needs.
		 */
		@Override
		public int getItemViewType(int position) {
			return position > 0 ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int type = getItemViewType(position);
			switch (type) {
			case 0:
				MyLogUtil.e("position " + position);
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.gallery_item_first, null);
					ViewHolder viewHolder = new ViewHolder();
					convertView.setTag(viewHolder);
				} else {
					ViewHolder viewHolder = (ViewHolder) convertView.getTag();
				}
				break;
			case 1:
				ListBean bean = infos.get(position);
				MyLogUtil.i("position " + position);

				ViewHolder viewHolder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.gallery_item, null);
					viewHolder = new ViewHolder();
					viewHolder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// Loads the entry's prefixed path into the holder's ImageView, whether the view is
				// new or recycled.
				GlobalApplication.getImageLoader().displayImage(bean.path, viewHolder.imageview,
						GlobalApplication.getLoaderOptionsImage());
				break;
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView imageview;
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
	}
}
