/*
 * Account side menu: shows a logged-in or logged-out header and opens the account, comment, store,
 * follow, feedback and about screens. It also shows the local cache size with an option to clear
 * it, and checks for an app update. onCreate builds the views and starts an update check; its
 * listener sets hasNewUpdate and shows a marker, and the version entry opens the update dialog
 * only when that flag is set. onResume and onActivityResult read the cached user again through
 * CacheUtil.getUser to refresh the header. The clear-cache and update prompts share one dialog,
 * mDialog, whose layout and listeners are replaced each time it opens.
 */
package com.cylatra.autonews.ui.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.VersionBean;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.service.ClearCacheService;
import com.cylatra.autonews.ui.AboutActivity;
import com.cylatra.autonews.ui.MyCommentActivity;
import com.cylatra.autonews.ui.MyStoreActivity;
import com.cylatra.autonews.ui.SuggestActivity;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.ui.selectcar.brand.BrandContrastActivity;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.DeviceUtil;
import com.cylatra.autonews.utils.FileSizeUtil;
import com.cylatra.autonews.utils.MyLogUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.gitonway.lee.niftymodaldialogeffects.lib.EffectsUtils;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 左边主界面
 */
public class SlidingMenuAccount extends BaseNetWorkActivity implements
		View.OnClickListener {

	private ImageButton mLoginButton;
	private ImageView mAvatarImage;
	private TextView mNicknameText;
	private TextView mCacheSize;
	/**
	 * Two header variants; switchLoginState keeps exactly one of mLoginBerforLayout and
	 * mLoginAfterLayout visible.
	 */
	private RelativeLayout mLoginBerforLayout, mLoginAfterLayout,
			mClearCache, mVersionUpdate, mSuggestFeedback, mAbout;
	private LinearLayout mStore, mFollow, mComment;
	private ImageView mNewUpdate;
	private VersionBean mVersionBean;
	/**
	 * Local version code, compared with the server's buildNo in networkCallBack.
	 */
	private int mVersionCode;
	/**
	 * Set only by the update listener when it reports status 0; never reset to false.
	 */
	private boolean hasNewUpdate = false;
	private Intent mIntent;
	private Dialog mDialog;
	private TextView mBtnConfirm, mBtnCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_menu_account);
		PageName = ConstantUtil.Account;
		initUI();
		checkVersionUpdate();
	}

	private void initUI() {
		mLoginButton = (ImageButton) findViewById(R.id.login);
		mLoginButton.setOnClickListener(this);
		mAvatarImage = (ImageView) findViewById(R.id.avatar);
		mNicknameText = (TextView) findViewById(R.id.nickname);
		mLoginBerforLayout = (RelativeLayout) findViewById(R.id.login_berfor);
		mLoginAfterLayout = (RelativeLayout) findViewById(R.id.login_after);
		mLoginAfterLayout.setOnClickListener(this);
		mStore = (LinearLayout) findViewById(R.id.store);
		mStore.setOnClickListener(this);
		mFollow = (LinearLayout) findViewById(R.id.follow);
		mFollow.setOnClickListener(this);
		mComment = (LinearLayout) findViewById(R.id.comment);
		mComment.setOnClickListener(this);
		mClearCache = (RelativeLayout) findViewById(R.id.clear_cache);
		mClearCache.setOnClickListener(this);
		mCacheSize = (TextView) findViewById(R.id.cache_size);
		countCacheSize();
		mVersionCode = DeviceUtil.getVersionCode(GlobalApplication.mContext);
		mNewUpdate = (ImageView) findViewById(R.id.new_update);
		mVersionUpdate = (RelativeLayout) findViewById(R.id.version_update);
		mVersionUpdate.setOnClickListener(this);
		mSuggestFeedback = (RelativeLayout) findViewById(R.id.suggest_feedback);
		mSuggestFeedback.setOnClickListener(this);
		mAbout = (RelativeLayout) findViewById(R.id.about);
		mAbout.setOnClickListener(this);

		// Created up front so clearCache and checkVersionUpdateDialog can share one dialog; both
		// also create it again if it is null.
		mDialog = new AlertDialog.Builder(mContext).create(); // 初始化弹窗
		switchLoginState();
	}

	@Override
	protected void onResume() {
		// Avatar and nickname are refreshed on every resume, so changes made on other screens
		// appear when the menu returns.
		if (CacheUtil.getUser() != null) {
			GlobalApplication.getImageLoader().displayImage(CacheUtil.getUser().getFace(), mAvatarImage, GlobalApplication.getLoaderOptionsFace());
			mNicknameText.setText(CacheUtil.getUser().getNickname());
		} else {
			mAvatarImage.setImageResource(R.drawable.bg_account_avatar);
			mNicknameText.setText(R.string.news_behind_ljdl);
		}
		switchLoginState();
		super.onResume();
		GlobalApplication.addActivity(this);
	}

	// 点返回进行提示
	private long firstTime;

	@Override
	public void onBackPressed() {
		MyLogUtil.i("onBackPressed");
		hideSoftKeyboard();
		// A second press within 3000 ms exits. Pressing at t and again at t + 2000 closes the app,
		// while a press at t + 4000 only shows the hint again and restarts the window.
		if ((System.currentTimeMillis() - firstTime) < 3000) {
			super.onBackPressed();
			// Shutdown is posted to the handler so it runs after the default back handling has
			// returned.
			handler.post(new Runnable() {
				public void run() {
					MobclickAgent.onKillProcess(mContext); // 清除umeng cache中数据.
					GlobalApplication.closeApp();
				}
			});
		} else {
			firstTime = System.currentTimeMillis();
			ToastUtil.showToastLong(getString(R.string.toast_back));
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Returning true consumes every touch event that reaches the activity without being
		// handled by a view.
		return true;
	}

	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		if (message.what == 1) {
			try {
				mVersionBean = new VersionBean(new JSONObject(message.result));
			}catch (JSONException e){
				e.printStackTrace();
			}

			// A toast appears only when the server build is not newer than the local one; a newer
			// build shows nothing here.
			if (mVersionBean.buildNo <= mVersionCode) {
				ToastUtil.showToastShort(R.string.no_version);
			}

		} else {
			ToastUtil.showToastShort(R.string.net_error);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			mIntent = new Intent(mContext, AccountLoginActivity.class);
			// Started for a result so onActivityResult can refresh the header after login.
			startActivityForResult(mIntent, 0);
			break;

		case R.id.comment:
			// Without a cached user, the comments entry opens login instead of the comment list.
			if (CacheUtil.getUser() == null) {
				mIntent = new Intent(mContext, AccountLoginActivity.class);
			} else {
				mIntent = new Intent(mContext, MyCommentActivity.class);
			}
			startActivityForResult(mIntent, 0);
			break;

		case R.id.login_after:
			mIntent = new Intent(mContext, AccountActivity.class);
			startActivity(mIntent);
			break;

		case R.id.store:
			mIntent = new Intent(mContext, MyStoreActivity.class);
			mContext.startActivity(mIntent);
			break;

		case R.id.follow:
			mIntent = new Intent(mContext, BrandContrastActivity.class);
			mContext.startActivity(mIntent);
			break;

		case R.id.clear_cache:
			clearCache();
			break;

		case R.id.version_update:
			if (hasNewUpdate) {
				checkVersionUpdateDialog();
			} else {
				ToastUtil.showToastShort(getString(R.string.no_version));
			}
			break;

		case R.id.suggest_feedback:
			mIntent = new Intent(mContext, SuggestActivity.class);
			mContext.startActivity(mIntent);
			break;

		case R.id.about:
			mIntent = new Intent(mContext, AboutActivity.class);
			mContext.startActivity(mIntent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Branches on resultCode, not requestCode: a result of 1 from any screen started for a
		// result is treated as a successful login.
		switch (resultCode) {
		case 1: // login success
			switchLoginState();
			break;
		default:
			break;
		}
	}

	private void switchLoginState() {
		if (CacheUtil.getUser() != null) {
			mLoginBerforLayout.setVisibility(View.GONE);
			mLoginAfterLayout.setVisibility(View.VISIBLE);
		} else {
			mLoginBerforLayout.setVisibility(View.VISIBLE);
			mLoginAfterLayout.setVisibility(View.GONE);
		}
	}

	private void checkVersionUpdate() {
		UmengUpdateAgent.setDefault();
		// Automatic popup is off, so the update library does not show its own prompt. The listener
		// only records that an update exists, and the dialog here appears when the user taps the
		// version entry.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					mNewUpdate.setVisibility(View.VISIBLE);
					hasNewUpdate = true;
					break;
				default:
					break;
				}
			}
		});

		UmengUpdateAgent.update(this);
	}

	private void clearCache() {
		if (mDialog == null) {
			mDialog = new AlertDialog.Builder(mContext).create(); // 初始化弹窗
		}
		// A new layout is inflated on every call and the show listener is replaced, so no confirm
		// or cancel handler from an earlier opening remains.
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.dialog_alert_tips, null);
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				type = Effectstype.Slideright;
				EffectsUtils.start(layout, type, 500);
			}
		});
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(true);
		// The content view is set after show() because AlertDialog installs its own layout when it
		// is first shown and would replace a view set earlier.
		mDialog.getWindow().setContentView(layout);
		TextView mContent = (TextView) layout.findViewById(R.id.tv_content);
		mContent.setText(getString(R.string.clear_cache_warn));
		mBtnConfirm = (TextView) layout.findViewById(R.id.btn_confirm);
		mBtnConfirm.setTextColor(Color.parseColor("#30a0ff"));
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion runs in ClearCacheService. The size label is hidden at once rather than
				// recalculated.
				mIntent = new Intent(mContext, ClearCacheService.class);
				mContext.startService(mIntent);
				mCacheSize.setVisibility(View.GONE);
				mDialog.dismiss();
			}
		});
		mBtnCancel = (TextView) layout.findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	private void checkVersionUpdateDialog() {
		if (mDialog == null) {
			mDialog = new AlertDialog.Builder(mContext).create(); // 初始化弹窗
		}
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.dialog_alert_tips, null);
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				type = Effectstype.Slideright;
				EffectsUtils.start(layout, type, 500);
			}
		});
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setContentView(layout);
		// Reuses the alert layout, replacing its title, message and confirm text for the update
		// prompt.
		TextView mTips = (TextView) layout.findViewById(R.id.tips);
		mTips.setText(getString(R.string.version_update));
		TextView mContent = (TextView) layout.findViewById(R.id.tv_content);
		mContent.setText(getString(R.string.version_update_msg));
		mBtnConfirm = (TextView) layout.findViewById(R.id.btn_confirm);
		mBtnConfirm.setText(getString(R.string.update));
		mBtnConfirm.setTextColor(Color.parseColor("#30a0ff"));
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the update request so the prompt is not left open
				// behind the library's own screens.
				mDialog.dismiss();
				UmengUpdateAgent.setDefault();
				UmengUpdateAgent.forceUpdate(mContext);
			}
		});
		mBtnCancel = (TextView) layout.findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Animation type shared by both show listeners; each sets it to Slideright before starting the
	 * effect with a duration argument of 500.
	 */
	private Effectstype type;

	private void countCacheSize() {
		// The size is computed in a Runnable posted to the handler, so it runs after initUI has
		// returned.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Measures the autonews folder on external storage. If the figure for unit
				// argument 2 exceeds 103, the figure for argument 3 is shown with an M suffix;
				// otherwise the argument-2 figure is shown with a K suffix, so 80 appears as 80K.
				if (FileSizeUtil.getFileOrFilesSize(
						Environment.getExternalStorageDirectory().toString()
								+ "/autonews", 2) > 103) {
					mCacheSize.setText(FileSizeUtil.getFileOrFilesSize(
							Environment.getExternalStorageDirectory()
									.toString() + "/autonews", 3) + "M");
				} else {
					mCacheSize.setText(FileSizeUtil.getFileOrFilesSize(
							Environment.getExternalStorageDirectory()
									.toString() + "/autonews", 2) + "K");
				}
			}
		});
	}

}
