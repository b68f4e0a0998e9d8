/*
 * Robolectric tests that drive the patient app's main screen through its views: the tab bar, the
 * home shortcuts and message list, the message centre, the settings entries, and the kept tab
 * after recreation. Each test logs in with Ui.loginDemo, or registers a fresh patient so that a
 * stored token lets MyMainActivity start logged in. Work finishes asynchronously, so every step
 * that loads data is followed by Ui.await on the flattened screen or list text. The send helper
 * fires a real app request through HttpClient to change the backend's state, and a pull-down
 * refresh must then show the message that request caused.
 */
package com.belnelia.docstudiopatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.belnelia.docstudiopatient.framgent.HomePageFragment;
import com.belnelia.docstudiopatient.framgent.MySetFragment;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_createOrder_Event;
import com.belnelia.docstudiopatient.model.httpevent.Http_getOfflineSchPrepayInfo_Event;
import com.belnelia.docstudiopatient.utils.MyDataUtil;
import com.belnelia.docstudiopatient.view.CTRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	@Test
	public void mainScreenShowsFourTabsAndTheTabBarSwitchesThem() {
		MyMainActivity main = Ui.loginDemo();
		// The home fragment fills its text only after its load, so the test waits before asserting
		// on the checked tab.
		Ui.await("home page", () -> screen(main).contains("找医生"));
		assertEquals(R.id.main_tab_home, checkedTab(main));
		Ui.click(main, R.id.main_tab_recipe);
		Ui.await("prescriptions tab", () -> screen(main).contains("我的处方单"));
		// Each switch also checks that the previous tab's text no longer shows on the screen.
		assertFalse(screen(main).contains("找医生"));
		Ui.click(main, R.id.main_tab_advice);
		Ui.await("advice tab", () -> screen(main).contains("诊断建议\n"));
		assertFalse(screen(main).contains("我的处方单"));
		Ui.click(main, R.id.main_tab_mine);
		Ui.await("me tab", () -> screen(main).contains("消息中心"));
		assertTrue(screen(main).contains("退出登录"));
		Ui.click(main, R.id.main_tab_home);
		// Both conditions are awaited together because the home text can come back before the me
		// tab's text is gone.
		Ui.await("home again", () -> screen(main).contains("找医生") && !screen(main).contains("消息中心"));
		assertEquals(R.id.main_tab_home, checkedTab(main));
		// Five tab selections in all, yet exactly four fragments, so switching reuses each tab's
		// fragment instead of adding one per click.
		assertEquals(4, main.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void homeShortcutsOpenTheirScreensAndPullDownReloadsComputedMessages() {
		MyMainActivity main = Ui.loginDemo();
		CTRefreshListView lv = (CTRefreshListView) main.findViewById(R.id.lv);
		// At least two seeded messages must be loaded before the counts and shortcut clicks below.
		Ui.await("seeded messages", () -> rows(lv).size() >= 2);
		assertTrue(rows(lv).toString().contains("欢迎使用医生工作室患者端"));
		assertTrue(rows(lv).toString().contains("已发货，快递单号SF1020304050"));
		// ids and screens are parallel arrays: the shortcut at index i must start the activity at
		// the same index, so reordering one means reordering both.
		int[] ids = { R.id.ll_findDoctor, R.id.ll_myBook, R.id.ll_myAdvice, R.id.ll_myLike,
				R.id.ll_myDiagose, R.id.ll_mySug };
		Class<?>[] screens = { DoctorListActivity.class, MyOrderSchActivity.class, MyConsultActivity.class,
				MyCollectDocActivity.class, MyRecipeActivity.class, MyAdviceActivity.class };
		for (int i = 0; i < ids.length; i++) {
			Ui.click(main, ids[i]);
			// The array is typed Class<?>, so each element is cast to the bounded type handed to
			// Ui.started.
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) screens[i];
			// Under Robolectric starting an activity only records the Intent, so main stays the
			// screen clicked on the next pass.
			assertNotNull(Ui.started(screen));
		}
		// The count is taken before the order so that the refresh must add exactly one row.
		int before = rows(lv).size();
		// the patient orders a voice consultation with doctor 1 (王建国)
		send(main, new Http_createOrder_Event("1", MyDataUtil.getUserID(main), "30", "50", "头痛", ""));
		// The new message appears only after this simulated pull-down reload.
		lv.headerRefresh();
		Ui.await("new message", () -> rows(lv).size() == before + 1);
		// The newest message is row 0; the row itself is the assertion message so a failure shows
		// what was listed.
		assertTrue(rows(lv).get(0), rows(lv).get(0).startsWith("您已下单：王建国医生的语音咨询，订单号"));
		assertFalse(lv.isHeaderRefreshing());
		// The reload, not the order request, must be the last call the backend received.
		assertEquals("/app/doctor/getSysMsgList.do", Ui.backend().lastPath());
	}

	@Test
	public void messageCentreShowsTheUsersMessagesInFullAndReloadsOnPullDown() {
		// A fresh phone number gives a patient whose only message is the registration one, so
		// exactly one row is expected below.
		register("13911110011");
		MyMainActivity main = Ui.launch(MyMainActivity.class);
		openMine(main);
		Ui.click(main, R.id.btn_xxzx);
		MsgListActivity centre = Ui.follow(MsgListActivity.class);
		assertEquals("消息中心", Ui.text(centre, R.id.tv_title_center));
		CTRefreshListView lv = (CTRefreshListView) centre.findViewById(R.id.lv);
		Ui.await("registration message", () -> rows(lv).size() == 1);
		String row = rows(lv).get(0);
		// A row's text holds the unread mark, the sender and the body, joined by newlines in that
		// order.
		assertTrue(row, row.startsWith("●\n系统消息\n")); // unread mark, sender
		assertTrue(row, row.endsWith("注册成功，欢迎使用医生工作室患者端\n"));
		// the new patient books doctor 1's schedule 1 (free, so booked at once)
		send(centre, new Http_getOfflineSchPrepayInfo_Event("1"));
		lv.headerRefresh();
		Ui.await("booking message", () -> rows(lv).size() == 2);
		// Newest first: the booking message at 0, the registration message at 1.
		assertTrue(rows(lv).get(0), rows(lv).get(0).contains("预约成功：王建国医生"));
		assertTrue(rows(lv).get(1).contains("注册成功"));
		// The refresh runs inside Ui.unreachable, and the header must still stop refreshing when
		// that reload fails.
		Ui.unreachable(() -> {
			lv.headerRefresh();
			Ui.await("failed reload ends the pull", () -> !lv.isHeaderRefreshing());
		});
		Ui.click(centre, R.id.iv_tools_left);
		assertTrue(centre.isFinishing());
	}

	@Test
	public void settingsEntriesOpenTheCodeCheckForUpdatesAndSayNotOpenYet() {
		MyMainActivity main = Ui.loginDemo();
		openMine(main);
		Ui.click(main, R.id.btn_mycode);
		UserDownloadCodeActivity code = Ui.follow(UserDownloadCodeActivity.class);
		assertEquals("用户端下载二维码", Ui.text(code, R.id.tv_title_center));
		ImageView qr = (ImageView) code.findViewById(R.id.iv_download_code);
		// A drawable with positive intrinsic width shows a code image was actually produced, not
		// just an empty view.
		assertNotNull(qr.getDrawable());
		assertTrue(qr.getDrawable().getIntrinsicWidth() > 0);
		Ui.click(code, R.id.iv_tools_left);
		assertTrue(code.isFinishing());

		Ui.click(main, R.id.btn_updata);
		// The progress dialog is grabbed right after the click so its dismissal can be checked
		// once the result toast shows.
		Dialog checking = ShadowDialog.getLatestDialog();
		assertTrue(checking instanceof ProgressDialog);
		assertTrue(Ui.texts(checking.getWindow().getDecorView()).contains("正在检测..."));
		Ui.awaitToast("当前已是最新版本");
		assertFalse(checking.isShowing());

		Ui.click(main, R.id.btn_feedback);
		assertEquals("该功能尚未开放", Ui.toast());
		// Resetting toasts ensures the second assertion cannot pass on the feedback entry's toast.
		ShadowToast.reset();
		Ui.click(main, R.id.btn_about);
		assertEquals("该功能尚未开放", Ui.toast());
	}

	@Test
	public void aStartWithATokenKeepsItsTabAcrossRecreationAndTabPagesHaveNoBackButton() {
		register("13911110012");
		// A controller is used so recreate() can be applied later; the token stored by register
		// lets the main screen start without logging in.
		ActivityController<MyMainActivity> c = Robolectric.buildActivity(MyMainActivity.class).setup();
		MyMainActivity main = c.get();
		Ui.await("home", () -> screen(main).contains("找医生"));
		Ui.click(main, R.id.main_tab_mine);
		Ui.await("me tab", () -> screen(main).contains("退出登录"));
		// recreate destroys the activity and builds a new one from saved state, from which the
		// checked tab must come back.
		c.recreate();
		// c.get() now returns the new instance; main still refers to the destroyed one.
		MyMainActivity again = c.get();
		Ui.await("me tab after recreation", () -> screen(again).contains("退出登录"));
		assertEquals(R.id.main_tab_mine, checkedTab(again));
		assertFalse(screen(again).contains("找医生"));
		Ui.click(again, R.id.main_tab_recipe);
		Ui.await("prescriptions", () -> screen(again).contains("我的处方单"));
		// Fragments whose view has no left tools button are skipped; each other one must hide it
		// as INVISIBLE.
		for (Fragment f : again.getSupportFragmentManager().getFragments()) {
			View left = f.getView().findViewById(R.id.iv_tools_left);
			if (left != null) {
				assertEquals(f.getClass().getSimpleName(), View.INVISIBLE, left.getVisibility());
			}
		}
		// The tabs are found again by these tags, which the activity must keep assigning.
		assertTrue(again.getSupportFragmentManager().findFragmentByTag("tab_home") instanceof HomePageFragment);
		assertTrue(again.getSupportFragmentManager().findFragmentByTag("tab_mine") instanceof MySetFragment);
	}

	/** The tab button the tab bar shows checked. */
	private static int checkedTab(MyMainActivity main) {
		return ((RadioGroup) main.findViewById(R.id.main_tab_group)).getCheckedRadioButtonId();
	}

	/** Registers a fresh patient through the register screen, which stores the patient's token. */
	private static void register(String phone) {
		Backend backend = Ui.backend();
		MyRegisterActivity reg = Ui.launch(MyRegisterActivity.class);
		Ui.type(reg, R.id.et_userphone, phone);
		Ui.click(reg, R.id.btn_getcode);
		// The code is read only after the sent toast, by which point the backend has recorded it.
		Ui.awaitToast("验证码发送成功，请注意查收!");
		Ui.type(reg, R.id.et_checkcode, backend.smsCode(phone));
		Ui.type(reg, R.id.et_password, "abc123");
		Ui.type(reg, R.id.et_repassword, "abc123");
		Ui.click(reg, R.id.btn_register);
		Ui.awaitToast("注册成功!");
		// The token the register screen stores locally must equal the backend's token for that
		// phone.
		assertEquals(backend.tokenOf(phone), MyDataUtil.getToken(reg));
	}

	private static void openMine(MyMainActivity main) {
		Ui.click(main, R.id.main_tab_mine);
		// btn_xxzx exists only once the me tab's fragment is inflated, so its presence marks the
		// tab ready.
		Ui.await("me tab", () -> main.findViewById(R.id.btn_xxzx) != null);
	}

	/** Sends a request of the app as the logged-in patient and waits for its reply. */
	private static void send(Activity screen, HttpEvent event) {
		// A one-element array lets the anonymous handler set a flag that the await lambda reads,
		// since captured locals must be effectively final.
		final boolean[] done = new boolean[1];
		// Any message reaching this main-looper handler counts as the reply.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				done[0] = true;
			}
		};
		new HttpClient(screen, handler, event).start();
		Ui.await(event.getClass().getSimpleName(), () -> done[0]);
		// The tests require mCode 1 on the event once its reply arrives.
		assertEquals(1, event.mCode);
	}

	/** The texts of each data row of a list (without its header and footer rows). */
	private static List<String> rows(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		List<String> out = new ArrayList<>();
		// Positions run from the header count to count minus footers, e.g. one header, five items
		// and one footer give positions 1 to 3.
		for (int i = lv.getHeaderViewsCount(); i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
			// A null convertView makes the adapter build a fresh row view for each position.
			out.add(Ui.texts(adapter.getView(i, null, lv)));
		}
		return out;
	}

	private static String screen(Activity a) {
		// The decor view covers the whole window, title bar included.
		return Ui.texts(a.getWindow().getDecorView());
	}
}
