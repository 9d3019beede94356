package com.cylatra.autonews;

import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cylatra.autonews.db.DBHelper;
import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.server.LocalServer;
import com.cylatra.autonews.ui.MainActivity;
import com.cylatra.autonews.ui.account.AccountActivity;
import com.cylatra.autonews.ui.account.AccountLoginActivity;
import com.cylatra.autonews.ui.account.SlidingMenuAccount;
import com.cylatra.autonews.ui.selectcar.SlidingMenuAboveSelectCar;
import com.cylatra.autonews.ui.selectcar.brand.FragmentModelActivity;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.DeviceUtil;
import com.cylatra.autonews.utils.NetUtil;

/**
 * Base of the job tests: the local server up, the app's Application from the manifest, and helpers to let the
 * main looper and the real background requests run until a condition holds, and to follow started activities.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	public static final String ACCOUNT_API = "http://i.carnews.example/api/v1/mobile.php";

	@BeforeClass
	public static void startServer() {
		LocalServer.start();
	}

	/** Each test gets a fresh app and files from Robolectric; the database helper and the cached user, statics, follow. */
	@Before
	public void freshDatabase() {
		DBHelper.setNull();
		CacheUtil.setUser(null);
	}

	/** Runs the main looper (advancing its clock) until the condition holds; fails after 20 s of real time. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for the given time of its clock. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A finger down and up in the middle of the view, as a tap on the screen delivers it. */
	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the TextView with that id under root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with that id on the screen. */
	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The first TextView under root that shows exactly this text, or null. */
	public static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The next activity that the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start an activity of the given class, then creates, starts and shows it. */
	public static <T extends Activity> T follow(Class<T> type) {
		final Intent[] next = new Intent[1];
		waitUntil(type.getSimpleName() + " to be started", () -> {
			Intent i = nextStarted();
			while (i != null && !i.getComponent().getClassName().equals(type.getName())) {
				i = nextStarted();
			}
			next[0] = i;
			return i != null;
		});
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/**
	 * A finger put down at (x0, y0), moved slowly in steps of at most 10 pixels to (x1, y1), held, and lifted, a frame
	 * drawn before each step (a widget may find its touch zones in the last frame).
	 */
	public static void drag(View v, float x0, float y0, float x1, float y1) {
		Canvas frame = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		int steps = (int) Math.ceil(Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 10);
		long t = SystemClock.uptimeMillis();
		v.draw(frame);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= steps; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps,
					y0 + (y1 - y0) * i / steps, 0));
			v.draw(frame);
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 100 + 500, MotionEvent.ACTION_UP, x1, y1, 0));
		idleFor(500);
	}

	/**
	 * The select-car tab, built from the intent MainActivity gives its second tab (Robolectric's LocalActivityManager
	 * starts no tab activity), with the screen width the launch screen records.
	 */
	public static SlidingMenuAboveSelectCar selectCarTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("i7", MainActivity.TYPE_SELECT_CAR)).setup().get();
		DeviceUtil.SCREEN_WIDTH = main.getWindowManager().getDefaultDisplay().getWidth();
		return Robolectric.buildActivity(SlidingMenuAboveSelectCar.class, MainActivity.intent2).setup().get();
	}

	/** The page of the model 速腾 as a brand's model list opens it. */
	public static FragmentModelActivity modelPage() {
		return modelPage("501", "速腾");
	}

	/** The page of a model as a brand's model list opens it (BrandModelAdaptor: the model under "i1"). */
	public static FragmentModelActivity modelPage(String id, String name) {
		BrandModel model = new BrandModel();
		model.setId(id);
		model.setName(name);
		return Robolectric.buildActivity(FragmentModelActivity.class, new Intent().putExtra("i1", model)).setup().get();
	}

	/** The view of the host's first fragment of the type, once made. */
	public static View page(FragmentActivity host, Class<? extends Fragment> type) {
		View[] view = new View[1];
		waitUntil(type.getSimpleName(), () -> {
			for (Fragment f : host.getSupportFragmentManager().getFragments()) {
				view[0] = view[0] == null && type.isInstance(f) ? f.getView() : view[0];
			}
			return view[0] != null;
		});
		return view[0];
	}

	/** The seed user 2 logged in on the login screen that the account menu's login button opens. */
	public static void logIn(SlidingMenuAccount menu) {
		menu.findViewById(R.id.login).performClick();
		AccountLoginActivity login = follow(AccountLoginActivity.class);
		((EditText) login.findViewById(R.id.phone_number)).setText("13900139000");
		((EditText) login.findViewById(R.id.password)).setText("654321");
		login.findViewById(R.id.login).performClick();
		waitUntil("the login", login::isFinishing);
	}

	/** The logout that the account screen, opened from the account menu, confirms. */
	public static void logOut(SlidingMenuAccount menu) {
		menu.findViewById(R.id.login_after).performClick();
		AccountActivity account = follow(AccountActivity.class);
		account.findViewById(R.id.logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		waitUntil("the logout", account::isFinishing);
	}

	/** A request sent to the server as the app sends it. */
	public static JSONObject post(String url, JSONObject info) throws JSONException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("info", info.toString());
		return new JSONObject(new String(NetUtil.post(url, params), StandardCharsets.UTF_8));
	}
}
