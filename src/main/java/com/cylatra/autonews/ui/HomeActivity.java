/*
 * Launch screen that either forwards to SpalshActivity or slides the logo in, then asks the server
 * for a startup image and shows it for a time the server gives before it opens MainActivity on the
 * news tab. Control runs from onCreate to the end of the logo animation, which starts the getAvd
 * request and a five-second timer. networkCallBack then either calls loadAvdImg or moves straight
 * on. Every exit path ends in jumpTomainActivity, where the hasjump flag lets only the first
 * caller through, and hasavd tells the timer that an image is on its way. A version-check request
 * with code 1 shares the same callback.
 */
package com.cylatra.autonews.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.VersionBean;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.service.VersionUpdateService;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.DeviceUtil;
import com.cylatra.autonews.utils.ShareUtil;
import com.cylatra.autonews.utils.StringUtil;
import com.cylatra.autonews.view.dialog.AlertDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class HomeActivity extends BaseNetWorkActivity {
	private LinearLayout img;
	private ImageView img1;
	private AlphaAnimation avd_OUT_Animation, avd_IN_Animation;
	private boolean hasavd = false, hasjump = false;
	private VersionBean bean = null;
	private Animation home_layout_anim;
	private TextView sticky;
	private LinearLayout logo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so these calls run ahead of
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// Screen width and height go into static DeviceUtil fields so that other code can read
		// them later.
		DeviceUtil.SCREEN_WIDTH = getWindowManager().getDefaultDisplay()
				.getWidth();
		DeviceUtil.SCREEN_HEIGHT = getWindowManager().getDefaultDisplay()
				.getHeight();
		// finish() does not return from this method, so even when the splash is launched, the
		// layout, UI and logo animation below are still set up.
		jumpToSpalsh();
		setContentView(R.layout.home);
		PageName = ConstantUtil.LaunchAdPage;
		initUI();
		initAvdAnimation();
	}

	private void jumpToSpalsh() {
		// The stored boolean under key a1 defaults to true, so the splash opens whenever that key
		// has never been written.
		if (ShareUtil.getBoolean("a1", true)) {
				Intent mIntent = new Intent(mContext, SpalshActivity.class);
				startActivity(mIntent);
				finish();
		}
	}

	private void initUI() {
		img = (LinearLayout) findViewById(R.id.img);
		img1 = (ImageView) findViewById(R.id.img1);
		logo = (LinearLayout) findViewById(R.id.logo);
		sticky = (TextView) findViewById(R.id.stick);
		// The skip text becomes visible only once an image has loaded. Clearing the animation
		// stops the running fade before the jump.
		sticky.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img.clearAnimation();
				jumpTomainActivity();
			}
		});
	}

	private void initAvdAnimation() {
		// Despite its name, this fades the image in from transparent to opaque, and fillAfter
		// keeps it opaque when it is done.
		avd_OUT_Animation = new AlphaAnimation(0f, 1.0f);
		avd_OUT_Animation.setFillAfter(true);
		// Goes from full to full opacity, so it only holds the image on screen for its duration.
		// Its listener then moves on.
		avd_IN_Animation = new AlphaAnimation(1.0f, 1.0f);
		avd_IN_Animation.setFillAfter(true);
		home_layout_anim = AnimationUtils.loadAnimation(mContext,
				R.anim.from_down_in);
		home_layout_anim.setFillAfter(true);
		home_layout_anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// The image request and the five-second fallback both start only after the logo has
			// finished sliding in.
			@Override
			public void onAnimationEnd(Animation animation) {
				getAvd();
				handlerAVDTime();
			}
		});
		logo.startAnimation(home_layout_anim);
	}

	private void handlerAVDTime() {
		// If no image URL has arrived within 5000 ms, request 2 is cancelled and MainActivity
		// opens. hasavd is set in networkCallBack before loading starts, so once a URL has arrived
		// this runnable does nothing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!hasavd) {
					cancelSingle(2);
					jumpTomainActivity();
				}
			}
		}, 1 * 5000l);
	}

	/**
	 * Builds the version-check request: the same info JSON as getAvd, but with code 1003 and no
	 * deviceVersion. It is sent as request 1, so networkCallBack routes the reply to the update
	 * prompt.
	 */
	@SuppressWarnings("unused")
	private void checkNewVersion() {
		HashMap<String, String> mParams = new HashMap<String, String>();
		String imei = DeviceUtil.getImei();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("code", 1003);
			jsonObject.put("buildNo", DeviceUtil.getVersionCode(this));
			jsonObject.put("deviceId", imei);
			jsonObject.put("platform", ConstantUtil.PLATFORM);
			jsonObject.put("channelNum", ConstantUtil.CHANNELNUM);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mParams.put("info", jsonObject.toString());
		requestPostAsyncRequest(1, null, "http://api.carnews.example/v1.1/", mParams);
	}

	/**
	 * Guarded by hasjump because the timer, a failed load, the end of the hold animation, the skip
	 * click and networkCallBack can each call this. Only the first call starts MainActivity.
	 */
	private void jumpTomainActivity() {
		if (!hasjump) {
			Intent i = new Intent(mContext, MainActivity.class);
			i.putExtra(ConstantUtil.INTENT_FROM, MainActivity.TYPE_NEWS);
			startActivity(i);
			hasjump = true;
			finish();
		}
	}

	/**
	 * 请求启动广告（code=1006），参数以 JSON 放在 info 字段中
	 */
	private void getAvd() {
		HashMap<String, String> mParams = new HashMap<String, String>();
		String imei = DeviceUtil.getImei();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("code", 1006);
			jsonObject.put("buildNo", DeviceUtil.getVersionCode(this));
			jsonObject.put("deviceId", imei);
			jsonObject.put("platform", ConstantUtil.PLATFORM);
			jsonObject.put("channelNum", ConstantUtil.CHANNELNUM);
			jsonObject.put("deviceVersion", DeviceUtil.getVersionName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException is only logged, so the fields put before the failing one are still sent.
		mParams.put("info", jsonObject.toString());
		// Request code 2 marks this as the image request in networkCallBack.
		requestPostAsyncRequest(2, null, "http://api.carnews.example/v1.1/", mParams);
	}

	/**
	 * Shows the image on a timeline derived from during, in milliseconds. With during 3000, the
	 * fade-in takes 1000 ms (during/3), a pause of 1500 ms (during/2) follows, and the hold then
	 * runs 2000 ms (2*during/3) before the jump, 4500 ms in all. Integer division truncates, so
	 * during 100 gives 33, 50 and 66 ms.
	 */
	private void loadAvdImg(String url, final long during) {
		GlobalApplication.getImageLoader().displayImage(url, img1,
				GlobalApplication.getLoaderOptionsAvd(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The container stays hidden while the image downloads, so nothing shows
						// before the fade-in.
						img.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// A failed download moves on at once; the five-second timer will not,
						// because hasavd is already true by now.
						jumpTomainActivity();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						avd_IN_Animation.setDuration(2 * during / 3);
						avd_IN_Animation
								.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										jumpTomainActivity();
									}
								});
						avd_OUT_Animation.setDuration(during / 3);
						avd_OUT_Animation
								.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										// After the fade-in ends, the image stays opaque for
										// during/2 before the hold animation starts.
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												img.startAnimation(avd_IN_Animation);
											}
										}, during / 2);
									}
								});
						// The skip text appears together with the image so the user can leave
						// early.
						img.setVisibility(View.VISIBLE);
						sticky.setVisibility(View.VISIBLE);
						img.startAnimation(avd_OUT_Animation);
					}
				});
	}

	@Override
	protected void networkCallBack(AsyncTaskMessage msg) {
		// Request 1 is the version check, and a what value of 1 is the only reply that gets
		// parsed.
		if (msg.requestCode == 1) {
			if (msg.what == 1) {
				try {
					bean = new VersionBean(new JSONObject(msg.result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// An update is offered only when the server's buildNo is strictly greater than the
				// installed version code; equal codes show nothing.
				if (bean.buildNo > DeviceUtil.getVersionCode(this)) {
					final AlertDialog alertDialog = new AlertDialog(this,
							getString(R.string.version_update), bean.changeLog);
					alertDialog.setRightButton(getString(R.string.ok),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The parsed bean goes to VersionUpdateService as an extra,
									// and the dialog closes once the service has been started.
									Intent mIntent = new Intent(
											GlobalApplication.mContext,
											VersionUpdateService.class);
									mIntent.putExtra("bean", bean);
									startService(mIntent);
									alertDialog.dismiss();
								}
							});
					// Any exception from show() is swallowed, so a failure to display simply skips
					// the prompt.
					try {
						alertDialog.show();
					} catch (Exception e) {
					}
				}
			}
		} else if (msg.requestCode == 2) {
			if (msg.what == 1) {
				String avdurl = null;
				long during = 0l;
				try {
					// time is in seconds and becomes milliseconds, so time 3 gives during 3000. A
					// missing pic leaves avdurl null and leads to the jump. A missing time after a
					// valid pic leaves during at 0, so every step of the timeline runs at once.
					JSONObject jsonObject = new JSONObject(msg.result);
					avdurl = jsonObject.getString("pic");
					during = jsonObject.getLong("time") * 1000;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (StringUtil.isNotBlank(avdurl)) {
					// hasavd is set before loading, so the fallback timer in handlerAVDTime stands
					// down.
					hasavd = true;
					loadAvdImg(avdurl, during);
				} else {
					jumpTomainActivity();
				}
			} else {
				// Any other reply status skips the image and opens MainActivity at once.
				jumpTomainActivity();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The shutdown is posted to run after this key event is dispatched. super.onKeyDown
			// still runs, so the default back handling happens too.
			handler.post(new Runnable() {
				@Override
				public void run() {
					MobclickAgent.onKillProcess(mContext);
					GlobalApplication.closeApp();
				}
			});
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
