/*
 * Reads the doc id, reply count, author and cover from the intent, records the article as read in
 * NewsLookedDao and in the in-memory looked-id set, and then asks for the detail. networkCallBack
 * builds a NewsDetail from the reply, refreshes the comment count and the favourite button, and
 * loads the HTML from buildHtml into the WebView. A failure shows the loading layout's error
 * state, where click_to_load sends the same request again. Every refresh of the favourite button
 * asks NewsStoreDao again, and the comment count can go up through CommentActivity's result.
 */
package com.cylatra.autonews.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.NewsLookedDao;
import com.cylatra.autonews.db.NewsStoreDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.NewStoreBean;
import com.cylatra.autonews.domain.NewsDetail;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.CommentActivity;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.MD5;
import com.cylatra.autonews.utils.ToastUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详情：按 docId 请求新闻（1202），用下载到本地的模板在 WebView 中显示，标记为已读，
 * 可加入或移出收藏，并进入评论列表。
 * Extras: "data" = Bundle{int "docId"; optional int "reply_count", String "author"}, "i5" = cover URL.
 */
public class NewsDetailExActivity extends BaseNetWorkActivity {
	/**
	 * Endpoint of the detail request.
	 */
	private static final String URL = "http://app.news.example/v1.1/";
	/** Used when the template could not be downloaded. */
	private static final String DEFAULT_TEMPLATE = "<!DOCTYPE html><html><head>"
			+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/><!--HEAD#1-->"
			+ "</head><body id=\"body\" style=\"padding: 0 10px;\"><!--BODY#1--></body></html>";

	/**
	 * docId keys the detail request, the read mark, the favourite record and the comment screen.
	 */
	private int docId;
	/**
	 * Starts from the intent extra (0 when missing) and is replaced by the server's count once the
	 * detail loads.
	 */
	private int replyCount;
	private String cover;
	/**
	 * Null until the first successful reply. buildHtml and the favourite's title both read it.
	 */
	private NewsDetail detail;
	private WebView mWebView;
	private Button mBtnStore;
	private Button mBtnComment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.open_next, R.anim.close_main);
		setContentView(R.layout.news_detail_ex);
		PageName = ConstantUtil.NewsDetails;
		Bundle data = getIntent().getBundleExtra("data");
		// The "data" Bundle must be present, because getInt is called on it directly. A missing
		// docId reads as 0.
		docId = data.getInt("docId");
		replyCount = data.getInt("reply_count", 0);
		cover = getIntent().getStringExtra(ConstantUtil.INTENT_URL);
		initTitleBarWithImgBtn(data.getString("author"), null);
		initUI();
		// 标记为已读
		NewsLookedDao.getInstance().save(docId, NewsLookedDao.TYPE_LIST);
		// The in-memory looked-id set gets the id as well as the database.
		GlobalApplication.getLookedIds().add(docId);
		requestDetail();
	}

	private void initUI() {
		loadingView = (LoadingLayout) findViewById(R.id.loadingview);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mBtnComment = (Button) findViewById(R.id.btn_comment);
		mBtnStore = (Button) findViewById(R.id.btn_store);
		showReplyCount();
		showStoreState();
		// The retry view inside the loading layout sends the same detail request again.
		loadingView.findViewById(R.id.click_to_load).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestDetail();
			}
		});
		mBtnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CommentActivity.class);
				intent.putExtra("docId", docId);
				// Started for a result so onActivityResult can take in a higher comment count.
				startActivityForResult(intent, 0);
			}
		});
		// Enabled once the news is loaded, since the favourite keeps its title.
		mBtnStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleStore();
			}
		});
	}

	private void requestDetail() {
		// Shows the loading state over the WebView before every request, retries included.
		showNetProgress(mWebView);
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", 1202);
			obj.put("docId", docId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("info", obj.toString());
		requestPostAsyncRequest(REQUEST_CODE_1, null, URL, params);
	}

	private void toggleStore() {
		NewsStoreDao dao = NewsStoreDao.getInstance();
		// A stored doc is removed. Otherwise it is saved with the current time in seconds, the
		// loaded title, the cover from the intent and the current reply count.
		if (dao.hasStored(docId)) {
			dao.deleteById(docId);
			ToastUtil.showToastShort(R.string.news_store_cancel);
		} else {
			try {
				dao.save(new NewStoreBean(docId, System.currentTimeMillis() / 1000L, detail.title, cover,
						replyCount));
				ToastUtil.showToastShort(R.string.news_store_su);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Checked again after either branch, so the button matches the database even when the save
		// threw.
		showStoreState();
	}

	private void showStoreState() {
		boolean stored = NewsStoreDao.getInstance().hasStored(docId);
		mBtnStore.setSelected(stored);
		mBtnStore.setText(stored ? R.string.news_stored : R.string.news_store);
	}

	private void showReplyCount() {
		// getString puts replyCount into the news_comment_count format string.
		mBtnComment.setText(getString(R.string.news_comment_count, replyCount));
	}

	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		// Only replies to REQUEST_CODE_1 are handled, and any others are dropped.
		if (message.requestCode != REQUEST_CODE_1) {
			return;
		}
		if (message.what == 1) {
			try {
				detail = new NewsDetail(new JSONObject(message.result));
			} catch (JSONException e) {
				e.printStackTrace();
				showNetErrorBg(mWebView);
				ToastUtil.showToastShort(R.string.error_data);
				return;
			}
			// The article's source fills the title bar only when it is still empty, that is, when
			// no "author" extra was given.
			if (bar_title != null && TextUtils.isEmpty(bar_title.getText())) {
				bar_title.setText(detail.source);
			}
			replyCount = detail.replyCount;
			showReplyCount();
			// From here on, toggleStore has a loaded detail to take its title from.
			mBtnStore.setEnabled(true);
			mWebView.loadDataWithBaseURL(null, buildHtml(), "text/html", "UTF-8", null);
			hideNetErrorBg(mWebView);
		} else {
			showNetErrorBg(mWebView);
			ToastUtil.showToastShort(message.error);
		}
	}

	/**
	 * Fills the template: css and js links (local copies when downloaded) at HEAD#1; title,
	 * source, time and the body, with its image placeholders turned into img tags, at BODY#1.
	 */
	private String buildHtml() {
		// The downloaded template is used only when the detail names one and its local copy exists
		// and can be read. In every other case DEFAULT_TEMPLATE is used, and it has the same
		// HEAD#1 and BODY#1 markers.
		String html = TextUtils.isEmpty(detail.templete) ? null : readFile(localPath(detail.templete));
		if (html == null) {
			html = DEFAULT_TEMPLATE;
		}
		StringBuilder head = new StringBuilder();
		for (String css : detail.css) {
			head.append("<link rel=\"stylesheet\" href=\"").append(localUrl(css)).append("\" type=\"text/css\" />\n");
		}
		for (String js : detail.js) {
			head.append("<script type=\"text/javascript\" src=\"").append(localUrl(js)).append("\"></script>\n");
		}
		String body = detail.body;
		for (NewsDetail.Img img : detail.imgList) {
			// replace swaps every occurrence, so a ref that appears twice becomes two img tags,
			// each with src = img.src + "/" + URL_IMG_NEW_DETAIL_BIGIMG.
			body = body.replace(img.ref, "<img src=\"" + img.src + "/" + ConstantUtil.URL_IMG_NEW_DETAIL_BIGIMG + "\" />");
		}
		// The title and the source line are added after the image pass, so placeholder text inside
		// the title is left as it is.
		body = "<h2>" + detail.title + "</h2><p style=\"color:#999999\">" + detail.source + "&nbsp;&nbsp;" + detail.time
				+ "</p>" + body;
		// If the template lacks a marker, that replace changes nothing and the matching part does
		// not appear in the page.
		return html.replace("<!--HEAD#1-->", head.toString()).replace("<!--BODY#1-->", body);
	}

	/** Where BaseNetWorkActivity downloads a template, css or js file. */
	private String localPath(String url) {
		// The file name is "." followed by the MD5 of the full URL, inside DIR_OTHER under
		// external storage, so the same URL always maps to the same file.
		return Environment.getExternalStorageDirectory() + ConstantUtil.DIR_OTHER + "." + MD5.MD5Encode(url);
	}

	private String localUrl(String url) {
		String path = localPath(url);
		// Falls back to the remote URL when there is no local copy.
		return new File(path).exists() ? ConstantUtil.FILE_SDCARD_PREFIX + path : url;
	}

	/** The file's text, or null when it is missing or unreadable. */
	private String readFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			// The whole file goes into one buffer sized from file.length() cast to int, and is
			// then decoded as UTF-8.
			byte[] buffer = new byte[(int) file.length()];
			in.readFully(buffer);
			in.close();
			return new String(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CommentActivity returns the number of comments it shows; a new comment raises it.
		if (resultCode == CommentActivity.COMMENT_SUCCESS && data != null) {
			int count = data.getIntExtra("count", 0);
			// Only a rise is applied, so a lower count returned from the comment screen never
			// shrinks the number shown.
			if (count > replyCount) {
				replyCount = count;
				showReplyCount();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super so this animation replaces the default one for the closing screen.
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}
}
