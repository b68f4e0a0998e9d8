/*
 * Robolectric tests that drive the account screens as a user would, typing into fields and
 * clicking through the Ui helper, then checking the toasts and what the Backend test double
 * recorded or stored. Most tests start from Ui.backend() and walk one flow: register, reset
 * password, log in, start with a stored token, log out or change password. The private helpers at
 * the end hold the shared steps, with openFromLogin and sendCode feeding register and fill. Form
 * checks compare the Backend request count before and after, so a refused form must send no
 * request at all.
 */
package com.belnelia.docstudiopatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.belnelia.docstudiopatient.utils.MyDataUtil;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import backend.Backend;

/** Register, reset password, log in, start with a token, session expiry, log out, change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Walks a full registration with smsType 1. The code button's countdown runs out, a wrong code
	 * is refused, and the right code stores the password plus the token, userId, memId and phone
	 * that MyDataUtil keeps.
	 */
	@Test
	public void registerOpensProfileAndStoresSession() {
		Backend b = Ui.backend();
		String phone = "13700000001";
		MyRegisterActivity reg = openFromLogin(R.id.tv_title2);
		assertEquals("用户注册", Ui.text(reg, R.id.tv_title_center));
		String code = sendCode(reg, phone);
		assertEquals("1", b.lastParams().get("smsType"));
		Button getCode = reg.findViewById(R.id.btn_getcode);
		assertFalse(getCode.isEnabled());
		assertTrue(getCode.getText().toString().endsWith("秒后\n重新获取"));
		// Moves the main looper's clock on by 61 seconds so the button's countdown has finished.
		// The label must then read 获取验证码 again and the button must be enabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", getCode.getText().toString());
		assertTrue(getCode.isEnabled());
		// wrong() always returns a code that differs from the real one, so this first submit must
		// fail with 验证码错误.
		fill(reg, phone, wrong(code), "pw0001", "pw0001");
		Ui.click(reg, R.id.btn_register);
		Ui.awaitToast("验证码错误");
		fill(reg, phone, code, "pw0001", "pw0001");
		Ui.click(reg, R.id.btn_register);
		Ui.awaitToast("注册成功!");
		assertEquals("/app/user/paintReg.do", b.lastPath());
		assertFalse(b.lastParams().getOrDefault("tmpToken", "").isEmpty()); // the code request's token goes along
		assertNotNull(Ui.started(UserinfoActivity.class));
		assertTrue(reg.isFinishing());
		assertEquals("pw0001", b.user(phone).getString("password"));
		assertEquals(b.tokenOf(phone), MyDataUtil.getToken(reg));
		assertEquals(b.user(phone).getString("userId"), MyDataUtil.getUserID(reg));
		assertEquals(b.user(phone).getString("memId"), MyDataUtil.getMEMID(reg));
		assertEquals(phone, MyDataUtil.getUserphone(reg));
	}

	@Test
	public void registerScreenChecks() {
		Backend b = Ui.backend();
		MyRegisterActivity reg = openFromLogin(R.id.tv_title2);
		int before = b.requests().size();
		// Each row is phone, code, password, repeated password and the expected toast. Every row
		// breaks exactly one rule, and they are checked in the order the screen tests them.
		String[][] cases = {
				{"1234", "1", "a", "a", "手机号码不合法"},
				{"13700000002", "", "a", "a", "验证码不能为空"},
				{"13700000002", "1", "", "a", "密码不能为空"},
				{"13700000002", "1", "a", "b", "两次密码不一致"}};
		for (String[] c : cases) {
			fill(reg, c[0], c[1], c[2], c[3]);
			Ui.click(reg, R.id.btn_register);
			assertEquals(c[4], Ui.toast());
		}
		// A ten-digit number is refused by the code button too, before any request.
		Ui.type(reg, R.id.et_userphone, "2370000000");
		Ui.click(reg, R.id.btn_getcode);
		assertEquals("手机号码不合法", Ui.toast());
		// Checked before the registered-phone attempt below, so it proves that the four form cases
		// and the bad-number code request sent nothing.
		assertEquals(before, b.requests().size());
		// a registered phone gets no code, and the button can be used again
		Ui.type(reg, R.id.et_userphone, Backend.DEMO_PHONE);
		Ui.click(reg, R.id.btn_getcode);
		Ui.awaitToast("该手机号已注册");
		assertTrue(reg.findViewById(R.id.btn_getcode).isEnabled());
	}

	/**
	 * The tv_title1 link opens the same register screen in reset mode, with its own title and a 提交
	 * button. An unregistered phone is refused, and the code request carries smsType 3. After the
	 * reset, the old password fails and the new one reaches the main screen.
	 */
	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() {
		Backend b = Ui.backend();
		String phone = "13700000003";
		register(phone, "old333");
		MyRegisterActivity reset = openFromLogin(R.id.tv_title1);
		assertEquals("重置密码", Ui.text(reset, R.id.tv_title_center));
		assertEquals("提交", Ui.text(reset, R.id.btn_register));
		Ui.type(reset, R.id.et_userphone, "13700000099");
		Ui.click(reset, R.id.btn_getcode);
		Ui.awaitToast("该手机号未注册");
		String code = sendCode(reset, phone);
		assertEquals("3", b.lastParams().get("smsType"));
		fill(reset, phone, code, "new333", "new333");
		Ui.click(reset, R.id.btn_register);
		Ui.awaitToast("密码重置成功，请重新登录!");
		assertTrue(reset.isFinishing());
		MyLoginActivity login = Ui.launch(MyLoginActivity.class);
		logIn(login, phone, "old333");
		Ui.awaitToast("密码错误");
		logIn(login, phone, "new333");
		assertNotNull(Ui.follow(MyMainActivity.class));
	}

	/**
	 * Runs the local checks first (a bad phone, an empty password, no request sent), then a wrong
	 * password that the backend refuses, then a real login. That login must store the token, memId
	 * and phone, finish the login screen and cache the profile under userInfo.
	 */
	@Test
	public void loginStoresSessionAndProfileThenOpensMain() {
		Backend b = Ui.backend();
		MyLoginActivity login = Ui.launch(MyLoginActivity.class);
		int before = b.requests().size();
		logIn(login, "138000", "x");
		assertEquals("手机号码不合法", Ui.toast());
		logIn(login, Backend.DEMO_PHONE, "");
		assertEquals("密码不能为空", Ui.toast());
		assertEquals(before, b.requests().size());
		logIn(login, Backend.DEMO_PHONE, "wrong!");
		Ui.awaitToast("密码错误");
		logIn(login, Backend.DEMO_PHONE, Backend.DEMO_PASSWORD);
		Ui.awaitToast("登录成功");
		MyMainActivity main = Ui.follow(MyMainActivity.class);
		assertTrue(login.isFinishing());
		assertEquals(b.tokenOf(Backend.DEMO_PHONE), MyDataUtil.getToken(main));
		assertEquals(b.user(Backend.DEMO_PHONE).getString("memId"), MyDataUtil.getMEMID(main));
		assertEquals(Backend.DEMO_PHONE, MyDataUtil.getUserphone(main));
		// Polls until the userInfo config is filled before checking the name, sex and age.
		Ui.await("profile cached", () -> !MyDataUtil.getConfig(main, "userInfo").isEmpty());
		String name = b.user(Backend.DEMO_PHONE).getJSONObject("profile").getString("userName");
		assertEquals(name, MyDataUtil.getUserName(main));
		assertTrue(MyDataUtil.getConfig(main, "userInfo").contains(name));
		// Only a profile gender of "M" is expected to show as 男; any other value is expected as 女.
		boolean male = "M".equals(b.user(Backend.DEMO_PHONE).getJSONObject("profile").getString("gender"));
		assertEquals(male ? "男" : "女", MyDataUtil.getSEX(main));
		assertTrue(Integer.parseInt(MyDataUtil.getAGE(main)) > 0);
	}

	/**
	 * With a session already in config, the welcome screen goes straight to the main screen and
	 * stores icdVer 3 and herbsVer 5 from this backend. Inside Ui.unreachable the same launch
	 * instead shows a network toast and a dialog offering settings, and the welcome screen stays
	 * open.
	 */
	@Test
	public void startWithStoredTokenOpensMainAndOffersSettingsWhenOffline() {
		Ui.backend();
		// Puts a session in config directly, without any login screen.
		storeDemoSession(Backend.DEMO_TOKEN);
		MyWelcomeActivity welcome = Ui.launch(MyWelcomeActivity.class);
		assertNotNull(Ui.follow(MyMainActivity.class));
		assertEquals("3", MyDataUtil.getConfig(welcome, "icdVer"));
		assertEquals("5", MyDataUtil.getConfig(welcome, "herbsVer"));

		Ui.unreachable(() -> {
			MyWelcomeActivity offline = Ui.launch(MyWelcomeActivity.class);
			Ui.awaitToast("您的网络不稳定，请重新启动");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("网络连接不可用,是否进行设置?", shadowOf(dialog).getMessage().toString());
			assertFalse(offline.isFinishing());
		});
	}

	/**
	 * A token the backend does not know still gets past the welcome screen. Only the profile fetch
	 * behind the me tab finds the session expired; it sends the user to login and leaves the
	 * stored token as an empty string.
	 */
	@Test
	public void unknownTokenSendsUserToLoginWithTokenCleared() {
		Ui.backend();
		storeDemoSession("token-the-server-forgot");
		Ui.launch(MyWelcomeActivity.class);
		MyMainActivity main = Ui.follow(MyMainActivity.class);
		((Button) main.findViewById(R.id.main_tab_mine)).performClick(); // no profile cached: it is fetched with the token
		Ui.awaitToast("用户登录过期，跳转到登录页面!");
		assertNotNull(Ui.started(MyLoginActivity.class));
		assertEquals("", MyDataUtil.getToken(main));
	}

	/**
	 * Logging out after confirming the dialog must clear the token and userInfo. The second half
	 * fakes a login conflict from the chat SDK: MyApplication.id_confict is set, and the next
	 * screen that resumes shows the notice, resets the flag, opens login and clears the token.
	 */
	@Test
	public void logoutClearsConfigAndOtherDeviceNoticeLogsOut() {
		MyLoginActivity login = AppStart.run(); // the welcome screen stores anychat_server
		logIn(login, Backend.DEMO_PHONE, Backend.DEMO_PASSWORD);
		MyMainActivity main = Ui.follow(MyMainActivity.class);
		settings(main);
		Ui.click(main, R.id.btn_exit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出应用？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNotNull(Ui.started(MyLoginActivity.class));
		assertEquals("", MyDataUtil.getToken(main));
		assertEquals("", MyDataUtil.getConfig(main, "userInfo"));
		// Logout clears the session keys but leaves this one as it was stored.
		assertEquals("127.0.0.1", MyDataUtil.getConfig(main, "anychat_server"));

		MyMainActivity again = Ui.loginDemo();
		EMChatManager.getInstance().simulateConflict();
		Ui.await("conflict heard", () -> MyApplication.id_confict);
		settings(again);
		Ui.click(again, R.id.btn_change_pwd);
		Ui.follow(ChangePwdActivity.class); // the next screen that resumes
		assertEquals("用户在其它设备登录", Ui.toast());
		assertFalse(MyApplication.id_confict);
		assertNotNull(Ui.started(MyLoginActivity.class));
		assertEquals("", MyDataUtil.getToken(again));
	}

	/**
	 * Each row is old password, new password, repeat and the expected toast; all four are refused
	 * without a request. A wrong old password is refused by the backend and keeps the screen open,
	 * while the right one finishes it and changes the stored password.
	 */
	@Test
	public void changePasswordChecksThenChangesIt() {
		Backend b = Ui.backend();
		String phone = "13700000004";
		register(phone, "chg444");
		MyLoginActivity login = Ui.launch(MyLoginActivity.class);
		logIn(login, phone, "chg444");
		MyMainActivity main = Ui.follow(MyMainActivity.class);
		settings(main);
		Ui.click(main, R.id.btn_change_pwd);
		ChangePwdActivity chg = Ui.follow(ChangePwdActivity.class);
		assertEquals("修改密码", Ui.text(chg, R.id.tv_title_center));
		int before = b.requests().size();
		String[][] cases = {
				{"", "n", "n", "原始密码不能为空"},
				{"chg444", "", "", "新密码不能为空"},
				{"chg444", "chg444", "chg444", "密码没有变化"},
				{"chg444", "new444", "new445", "两次密码不一样"}};
		for (String[] c : cases) {
			pwds(chg, c[0], c[1], c[2]);
			assertEquals(c[3], Ui.toast());
		}
		assertEquals(before, b.requests().size());
		pwds(chg, "bad444", "new444", "new444");
		Ui.awaitToast("原密码错误");
		assertFalse(chg.isFinishing());
		pwds(chg, "chg444", "new444", "new444");
		Ui.awaitToast("密码修改成功");
		assertTrue(chg.isFinishing());
		assertEquals("new444", b.user(phone).getString("password"));
	}

	// ---------------------------------------------------------------- helpers

	/** taps the "me" tab of the main screen (MySetFragment) */
	private static void settings(MyMainActivity main) {
		((Button) main.findViewById(R.id.main_tab_mine)).performClick();
		// Waits until the exit button exists, which shows the settings fragment has been laid out.
		Ui.await("settings", () -> main.findViewById(R.id.btn_exit) != null);
	}

	/**
	 * Checks that the TAG_ISREGISTER extra equals whether the tv_title2 link was used. Because the
	 * default passed is true, the reset link must carry an explicit false. The register screen is
	 * then launched with that same intent.
	 */
	private static MyRegisterActivity openFromLogin(int link) {
		MyLoginActivity login = Ui.launch(MyLoginActivity.class);
		Ui.click(login, link);
		Intent intent = Ui.started(MyRegisterActivity.class);
		assertEquals(link == R.id.tv_title2, intent.getBooleanExtra(MyRegisterActivity.TAG_ISREGISTER, true));
		return Ui.launch(MyRegisterActivity.class, intent);
	}

	/** asks for a code on the screen and returns the one the backend sent */
	private static String sendCode(MyRegisterActivity screen, String phone) {
		Ui.type(screen, R.id.et_userphone, phone);
		Ui.click(screen, R.id.btn_getcode);
		Ui.awaitToast("验证码发送成功，请注意查收!");
		// Returns the code the backend generated for this phone, so callers can type the real one.
		return Ui.backend().smsCode(phone);
	}

	/** registers a new patient through the register screen */
	private static void register(String phone, String pwd) {
		MyRegisterActivity reg = openFromLogin(R.id.tv_title2);
		fill(reg, phone, sendCode(reg, phone), pwd, pwd);
		Ui.click(reg, R.id.btn_register);
		// The profile screen starting is taken as success; callers open login themselves
		// afterwards.
		Ui.started(UserinfoActivity.class);
	}

	/**
	 * Worked case: a real code of 123456 gives 000000, and a real code of 000000 gives 111111, so
	 * the result never matches.
	 */
	private static String wrong(String code) {
		return code.equals("000000") ? "111111" : "000000";
	}

	/**
	 * Types into all four fields on every call, so each case supplies its whole input.
	 */
	private static void fill(MyRegisterActivity s, String phone, String code, String pwd, String again) {
		Ui.type(s, R.id.et_userphone, phone);
		Ui.type(s, R.id.et_checkcode, code);
		Ui.type(s, R.id.et_password, pwd);
		Ui.type(s, R.id.et_repassword, again);
	}

	private static void logIn(MyLoginActivity login, String phone, String pwd) {
		Ui.type(login, R.id.et_userphone, phone);
		Ui.type(login, R.id.et_password, pwd);
		Ui.click(login, R.id.btn_login);
	}

	/**
	 * Fills the three fields and submits at once, so each call is one attempt.
	 */
	private static void pwds(ChangePwdActivity s, String old, String pwd, String again) {
		Ui.type(s, R.id.et_old, old);
		Ui.type(s, R.id.et_new, pwd);
		Ui.type(s, R.id.et_new2, again);
		Ui.click(s, R.id.btn_commit);
	}

	/**
	 * Writes the demo user's ids and phone from the backend next to a token the caller chooses.
	 * This lets a test start with either the real demo token or one the server does not know.
	 */
	private static void storeDemoSession(String token) {
		android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
		Backend b = Ui.backend();
		MyDataUtil.setConfig(c, "USERTOKEN", token);
		MyDataUtil.setConfig(c, "USERID", b.user(Backend.DEMO_PHONE).getString("userId"));
		MyDataUtil.setConfig(c, "MEMID", b.user(Backend.DEMO_PHONE).getString("memId"));
		MyDataUtil.setConfig(c, "USERPHONE", Backend.DEMO_PHONE);
	}
}
