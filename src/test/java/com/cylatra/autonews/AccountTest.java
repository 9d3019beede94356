/*
 * Drives the account screens under Robolectric. Each test opens the account menu, fills fields
 * with type, presses buttons with click, follows each started screen, and waits for a toast or a
 * closing screen before it asserts. SMS codes are read back from LocalServer with smsCode. The
 * menu field keeps the account menu so that assertMenuShows can pause and resume it and check the
 * signed-in panel and nickname. resetPasswordLogsIn first creates its user by posting the same
 * account requests that the register screens send.
 */
package com.cylatra.autonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.cylatra.autonews.db.UserDao;
import com.cylatra.autonews.domain.User;
import com.cylatra.autonews.server.LocalServer;
import com.cylatra.autonews.ui.account.AccountLoginActivity;
import com.cylatra.autonews.ui.account.RegistStep1Activity;
import com.cylatra.autonews.ui.account.RegistStep3Activity;
import com.cylatra.autonews.ui.account.ResetPwd1Activity;
import com.cylatra.autonews.ui.account.ResetPwd2Activity;
import com.cylatra.autonews.ui.account.ResetPwd3Activity;
import com.cylatra.autonews.ui.account.SlidingMenuAccount;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.MD5;

/** Jobs 13-15: log in and out, register, reset the password, each from the account menu. */
public class AccountTest extends AppTest {

	/**
	 * JUnit makes a new instance for each test, so the menu set by openLogin or by a test belongs
	 * to that test alone.
	 */
	private ActivityController<SlidingMenuAccount> menu;

	@Test
	public void registeredUserLogsInAndTheMenuShowsHimButAWrongPasswordIsRefused() {
		ActivityController<AccountLoginActivity> login = openLogin();
		type(login.get(), R.id.phone_number, "13800138000");
		type(login.get(), R.id.password, "654321");
		click(login.get(), R.id.login);
		// The wrong password must raise the refusal toast and leave the login screen open.
		waitUntil("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.get().isFinishing());

		type(login.get(), R.id.password, "123456");
		click(login.get(), R.id.login);
		waitUntil("the login", login.get()::isFinishing);
		assertMenuShows("车友小王");
	}

	@Test
	public void registrationTakesOnlyTheIssuedCodeAndSignsTheNewUserIn() {
		ActivityController<AccountLoginActivity> login = openLogin();
		click(login.get(), R.id.register);
		RegistStep1Activity step1 = follow(RegistStep1Activity.class);
		type(step1, R.id.phone_number, "13600136000");
		click(step1, R.id.resend);
		waitUntil("the code to be sent", () -> step1.findViewById(R.id.resend).getVisibility() == View.GONE);
		String code = LocalServer.smsCode("13600136000");
		// Picks a code that cannot match the issued one. If the issued code is "000000", it types
		// "111111"; otherwise it types "000000".
		type(step1, R.id.validate_code, "000000".equals(code) ? "111111" : "000000");
		click(step1, R.id.register);
		waitUntil("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The refused code must leave step 1 without starting another screen.
		assertNull(nextStarted());

		type(step1, R.id.validate_code, code);
		click(step1, R.id.register);
		RegistStep3Activity step3 = follow(RegistStep3Activity.class);
		type(step3, R.id.nickname, "新车主小李");
		type(step3, R.id.password, "abc12345");
		click(step3, R.id.submit);
		waitUntil("the registration", step3::isFinishing);
		// The pause and resume let the login screen react to the new sign-in, and the test expects
		// it to finish.
		login.pause().resume();
		assertTrue(login.get().isFinishing());
		assertMenuShows("新车主小李");
	}

	@Test
	public void resetPasswordLogsIn() throws Exception {
		registerOnServer("13500135000", "oldpass1");
		ActivityController<AccountLoginActivity> login = openLogin();
		click(login.get(), R.id.reset_pwd);
		ResetPwd1Activity step1 = follow(ResetPwd1Activity.class);
		type(step1, R.id.phone_number, "13500135000");
		click(step1, R.id.next);
		// Step 2 opens only after the right button of the confirmation dialog is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		ResetPwd2Activity step2 = follow(ResetPwd2Activity.class);
		assertEquals("13500135000", text(step2, R.id.phone_number));
		type(step2, R.id.validate_code, LocalServer.smsCode("13500135000"));
		click(step2, R.id.next);
		ResetPwd3Activity step3 = follow(ResetPwd3Activity.class);
		type(step3, R.id.reset_password, "newpass1");
		type(step3, R.id.reset_password_again, "newpass1");
		click(step3, R.id.submit);
		waitUntil("the reset", step3::isFinishing);

		type(login.get(), R.id.phone_number, "13500135000");
		type(login.get(), R.id.password, "newpass1");
		click(login.get(), R.id.login);
		waitUntil("the login", login.get()::isFinishing);
		// This nickname comes from registerOnServer, so it proves the login reached the user made
		// on the server.
		assertEquals("车主13500135000", CacheUtil.getUser().getNickname());
	}

	@Test
	public void logoutClearsTheUser() {
		// The user is saved before the menu is built, so the menu starts signed in.
		User user = new User(1, "车友小王", "13800138000", 3, 301, 0, 1, "1990-05-01", "token-13800138000", "", 0);
		UserDao.getInstance().save(user);
		menu = Robolectric.buildActivity(SlidingMenuAccount.class).setup();
		logOut(menu.get());
		assertNull(CacheUtil.getUser());
		// After resuming, the menu must show the logged-out panel and the placeholder nickname.
		menu.pause().resume();
		assertEquals(View.VISIBLE, menu.get().findViewById(R.id.login_berfor).getVisibility());
		assertEquals("立即登录", text(menu.get(), R.id.nickname));
	}

	/** The account menu, and the login screen that its login button opens. */
	private ActivityController<AccountLoginActivity> openLogin() {
		menu = Robolectric.buildActivity(SlidingMenuAccount.class).setup();
		click(menu.get(), R.id.login);
		// The login screen is built from the intent that the menu started, so it gets whatever
		// extras the menu put in it.
		return Robolectric.buildActivity(AccountLoginActivity.class, nextStarted()).setup();
	}

	/** The menu back in front after the login screen closed. */
	private void assertMenuShows(String nickname) {
		// The resume makes the menu read the user again after the login screen closed.
		menu.pause().resume();
		assertEquals(View.VISIBLE, menu.get().findViewById(R.id.login_after).getVisibility());
		assertEquals(nickname, text(menu.get(), R.id.nickname));
	}

	/** A user made on the server as the register screens make one (1004, 1005, 2013). */
	private static void registerOnServer(String mobile, String password) throws Exception {
		post(ACCOUNT_API, new JSONObject().put("code", 1004).put("mobile", mobile).put("tag", "register"));
		// Sends the code issued for this number and keeps the tempToken from the reply for the
		// final request.
		String token = post(ACCOUNT_API, new JSONObject().put("code", 1005).put("mobile", mobile).put("valiCode", LocalServer.smsCode(mobile)))
				.getJSONObject("data").getString("tempToken");
		// The password is sent as its MD5 digest.
		post(ACCOUNT_API, new JSONObject().put("code", 2013).put("mobile", mobile).put("nickname", "车主" + mobile)
				.put("password", MD5.MD5Encode(password)).put("tempToken", token));
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void click(Activity screen, int id) {
		// performClick returns false when the view has no click listener, so pressing a dead
		// button fails the test.
		assertTrue(screen.findViewById(id).performClick());
	}
}
