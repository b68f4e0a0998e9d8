/*
 * Runs the consultation flows under Robolectric against the test backend: buying text, voice and
 * video consultations, listing them in three tabs, calling the doctor through the waiting room
 * into the voice or video screen, and the buttons of the test screen. Each test logs in through
 * login, reaches a screen by launching a built intent or following a click, and checks started
 * intents, toasts and the last backend request through lastCall. The consults helpers read the
 * demo user's consultation records straight from the backend. A test can thus compare an order's
 * status, price and remaining time with what the screens did.
 */
package com.belnelia.docstudiopatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.belnelia.docstudiopatient.anychat.VideoChatActivity;
import com.belnelia.docstudiopatient.anychat.VoiceChatActivity;
import com.belnelia.docstudiopatient.model.FamousDoc;
import com.belnelia.docstudiopatient.model.ServiceItem;
import com.belnelia.docstudiopatient.test.TestActivity;
import com.belnelia.docstudiopatient.utils.MyDataUtil;
import com.belnelia.docstudiopatient.view.CTRefreshListView;
import com.belnelia.docstudiopatient.wxapi.WXPayEntryActivity;
import com.easemob.chatuidemo.activity.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Buy consultations, my consultations, call the doctor, voice and video consults, TestActivity. */
@RunWith(RobolectricTestRunner.class)
public class ConsultJobsTest {

	@Test
	public void buyImageTextEndsUnpaidAndPaysAgainFromMyConsultations() {
		MyMainActivity main = login();
		DoctorChatBuyActivity buy = buyScreen(1, R.id.btn_msg, DoctorChatBuyActivity.class);
		assertEquals("王建国|20.0", Ui.text(buy, R.id.tv_name) + "|" + Ui.text(buy, R.id.tv_price));
		// The count of image-text orders (consultType 40) is taken before buying, so the check
		// below proves exactly one order was added.
		int before = consults("40").size();
		Ui.click(buy, R.id.btn_buy);
		// The default payment's prepay call fails, leaving the new order at status -1 with price
		// 20.00 in the backend.
		Ui.awaitToast("支付失败");
		JSONObject order = last("40");
		assertEquals((before + 1) + "|-1|20.00", consults("40").size() + "|" + order.getString("status") + "|" + order.getString("price"));
		// lastCall joins the last request path and one of its parameters with a bar; here it
		// proves the prepay request named the new order.
		assertEquals("/app/getAlipayPrepayInfo.do|" + order.getString("orderId"), lastCall("orderId"));

		ListView list = page(myConsultations(main), 0); // listed unpaid; a tap pays the same order
		int row = row(list, order.getString("orderId"));
		assertEquals("未付款", text(rowView(list, row), R.id.status_tv));
		// Tapping the unpaid row first toasts that a purchase is needed and opens the buy screen
		// again; buying there pays the same order, so the count stays before + 1.
		click(list, row);
		Ui.awaitToast("请先购买！");
		Ui.click(Ui.follow(DoctorChatBuyActivity.class), R.id.btn_buy);
		Ui.awaitToast("支付失败");
		assertEquals((before + 1) + "|/app/getAlipayPrepayInfo.do|" + order.getString("orderId"), consults("40").size() + "|" + lastCall("orderId"));
	}

	@Test
	public void buyVoiceAndVideoOpensPayScreenThatEndsUnpaid() {
		login();
		DoctorBuyActivity buy = buyScreen(1, R.id.btn_call, DoctorBuyActivity.class);
		assertEquals("语音咨询支付|王建国|语音咨询|30.0元", Ui.text(buy, R.id.tv_title_center) + "|" + Ui.text(buy, R.id.tv_name)
				+ "|" + Ui.text(buy, R.id.tv_type) + "|" + Ui.text(buy, R.id.tv_total));
		// For voice (type 50) the buy button creates the order and starts the pay screen, whose
		// intent carries payType and the order id.
		Ui.click(buy, R.id.btn_buy);
		Intent pay = Ui.started(WXPayEntryActivity.class);
		JSONObject order = last("50");
		assertEquals("consultPay|" + order.getString("orderId"), pay.getStringExtra("payType") + "|" + pay.getStringExtra("orderId"));
		// The intent is replayed into a real pay activity because Robolectric only records started
		// activities.
		ActivityController<WXPayEntryActivity> screen = Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup();
		WXPayEntryActivity wx = screen.get();
		assertEquals(order.getString("orderId") + "|30.0元", Ui.text(wx, R.id.tv_order_num) + "|" + Ui.text(wx, R.id.tv_charge));
		Ui.click(wx, R.id.btn_pay); // Alipay is checked
		Ui.awaitToast("支付失败");
		Ui.click(wx, R.id.rb_wexinpay);
		Ui.click(wx, R.id.btn_pay);
		screen.newIntent(Ui.started(WXPayEntryActivity.class)); // WeChat's answer
		Ui.awaitToast("用户取消支付");
		assertEquals("/app/getWxPrepayInfo.do|" + order.getString("orderId"), lastCall("orderId"));
		// Both failed payments leave the order at status -1 and orderStatus unpay, and the pay
		// screen stays open.
		assertEquals("-1|unpay|false", order.getString("status") + "|" + order.getString("orderStatus") + "|" + wx.isFinishing());

		buy = buyScreen(1, R.id.btn_video, DoctorBuyActivity.class);
		assertEquals("视频咨询|15分00秒", Ui.text(buy, R.id.tv_type) + "|" + Ui.text(buy, R.id.tv_duration));
		// A minus press from the starting 15 minutes is answered with the range toast; three plus
		// presses then reach 45 minutes, which at 50 per 15 minutes costs 3 × 50 = 150.0.
		Ui.click(buy, R.id.ib_minus);
		Ui.awaitToast("最少10分钟，最多60分钟");
		for (int i = 0; i < 3; i++) Ui.click(buy, R.id.ib_plus);
		assertEquals("45 分钟|150.0元", Ui.text(buy, R.id.tv_duration) + "|" + Ui.text(buy, R.id.tv_total)); // 50元 per 15 minutes
		Ui.click(buy, R.id.btn_buy);
		Intent video = Ui.started(WXPayEntryActivity.class);
		assertEquals(last("60").getString("orderId") + "|150.0", video.getStringExtra("orderId") + "|" + video.getStringExtra("price"));
		// The backend stores the video order (type 60) with price 150.00 and remaining time 2700,
		// which is 45 × 60 seconds.
		assertEquals("150.00|2700", last("60").getString("price") + "|" + last("60").getString("remainingTime"));
		// Handing the buy screen an OK result makes it open the service details, whose item
		// carries the same 2700 seconds.
		shadowOf(buy).receiveResult(video, Activity.RESULT_OK, null); // as if paid
		assertEquals("2700", ((ServiceItem) Ui.started(ServiceDetailActivity.class).getSerializableExtra("TAG_SERVICEITEM")).remainingTime);

		buy = buyScreen(2, R.id.btn_call, DoctorBuyActivity.class); // costs nothing: paid at creation
		assertEquals("0.0元", Ui.text(buy, R.id.tv_total));
		Ui.click(buy, R.id.btn_buy);
		Ui.started(WXPayEntryActivity.class);
		// For a free doctor the order is already status 0 and payed when created, even though the
		// pay screen still starts.
		order = last("50");
		assertEquals("2|0|payed", order.getString("docId") + "|" + order.getString("status") + "|" + order.getString("orderStatus"));
	}

	@Test
	public void myConsultationsListsThreeKindsAndOpensByStatus() {
		MyMainActivity main = login();
		// Copies order 300001 under new ids with status 5 into the demo user's records before the
		// list opens, so the text tab shows both.
		Ui.backend().user(Backend.DEMO_PHONE).getJSONArray("consults") // an ended image-text consultation
				.add(consult("300001").clone().fluentPut("orderId", "300009").fluentPut("conId", "400009").fluentPut("status", "5"));
		MyConsultActivity consult = myConsultations(main);
		ListView text = page(consult, 0);
		click(text, row(text, "300001"));
		Intent chat = Ui.started(ChatActivity.class);
		// The running consultation opens the chat with the doctor's chat id and chat enabled.
		assertEquals("kmh_501_13900000001|true", chat.getStringExtra("userId") + "|" + chat.getExtras().get("isEnable"));
		click(text, row(text, "300009")); // the chat of an ended consultation opens disabled
		assertEquals(false, Ui.started(ChatActivity.class).getExtras().get("isEnable"));

		ListView voice = page(consult, 1);
		View unpaid = rowView(voice, row(voice, "300004"));
		TextView status = (TextView) unpaid.findViewById(R.id.status_tv);
		assertEquals("杨丽娟|语音咨询|未付款", text(unpaid, R.id.name_tv) + "|" + text(unpaid, R.id.type_tv) + "|" + status.getText());
		// The unpaid status is drawn in the app's red colour.
		assertEquals(consult.getResources().getColor(R.color.app_red_color), status.getCurrentTextColor());
		// The request count is taken first, so the wait only looks at requests made by this pull,
		// one of which must ask the voice-and-video path for orderType 50.
		int requests = Ui.backend().requests().size();
		((CTRefreshListView) voice).headerRefresh();
		Ui.await("reload of the voice page", () -> Ui.backend().requests().stream().skip(requests)
				.anyMatch(r -> r.contains("/app/user/getVoiceAndVideo.do") && r.contains("orderType=50")));
		// Tapping the unpaid voice row opens the buy screen again with the order id, connect id
		// and type 1 instead of the details.
		click(voice, row(voice, "300004"));
		Intent again = Ui.started(DoctorBuyActivity.class);
		assertEquals("300004|400004|1", again.getStringExtra("orderId") + "|" + again.getStringExtra("connectid") + "|" + again.getStringExtra("type"));

		ListView video = page(consult, 2);
		assertEquals("视频咨询", text(rowView(video, row(video, "300003")), R.id.type_tv));
		// A video order opens the service details for that doctor rather than a chat.
		click(video, row(video, "300003"));
		ServiceDetailActivity detail = Ui.follow(ServiceDetailActivity.class);
		assertEquals("视频看诊|陈志强", Ui.text(detail, R.id.tv_title_center) + "|" + Ui.text(detail, R.id.tv_name));
	}

	@Test
	public void callDoctorStartsVoiceConsultThatCountsDownAndEndsByButton() {
		// acceptCall goes through details, waiting room and the doctor's invitation; the voice
		// screen's intent carries 900 seconds (15 minutes) and the connect id under orderId.
		Intent call = acceptCall(page(myConsultations(login()), 1), "300002", "张明华", VoiceChatActivity.class);
		assertEquals("900|400002", call.getIntExtra("time", 0) + "|" + call.getStringExtra("orderId"));

		VoiceChatActivity chat = Ui.launch(VoiceChatActivity.class, call);
		// The timer first shows the full 15:00 and must then tick to 14:59, proving the countdown
		// runs.
		Ui.await("15:00", () -> "15:00".equals(Ui.text(chat, R.id.videogesprekTime)));
		Ui.await("14:59", () -> "14:59".equals(Ui.text(chat, R.id.videogesprekTime)));
		// The close button asks first; confirming finishes the screen, sends callDoctor type 4 and
		// leaves the consultation at status 5.
		Ui.click(chat, R.id.close_camera_iv);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要退出语音就诊就诊？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.await("screen closes", chat::isFinishing);
		assertEquals("/app/call/callDoctor.do|4", lastCall("type"));
		assertEquals("5", consult("300002").getString("status"));
	}

	@Test
	public void callDoctorStartsVideoConsultWithCameraToggleUntilDoctorHangsUp() {
		Intent call = acceptCall(page(myConsultations(login()), 2), "300003", "陈志强", VideoChatActivity.class);
		assertEquals("400003", call.getStringExtra("orderId"));

		VideoChatActivity chat = Ui.launch(VideoChatActivity.class, call);
		// The background cover goes away once the doctor's video is shown.
		Ui.await("doctor's video", () -> chat.findViewById(R.id.view_bg).getVisibility() == View.GONE);
		View local = chat.findViewById(R.id.surface_local);
		// The camera button turns the local preview off and then on again.
		Ui.click(chat, R.id.close_camera_iv);
		assertEquals(View.GONE, local.getVisibility());
		Ui.click(chat, R.id.close_camera_iv);
		assertEquals(View.VISIBLE, local.getVisibility());
		chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要退出视频就诊？", shadowOf(ask).getMessage().toString());
		assertFalse(chat.isFinishing()); // the back key only asks
		// Declining keeps the consult running; the hang-up then comes from the remote finish,
		// which closes the screen, sends type 5 and puts the consultation back at status 2.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AnyChatCoreSDK.getInstance(chat).simulateRemoteFinish();
		Ui.await("screen closes", chat::isFinishing);
		assertEquals("/app/call/callDoctor.do|5", lastCall("type"));
		assertEquals("2", consult("300003").getString("status")); // interrupted: can be called again
	}

	@Test
	public void callRefusalsAndTimeUp() {
		login();
		ServiceItem unpaid = new ServiceItem(); // the server refuses to call for an unpaid order
		unpaid.conId = "400004";
		// The item has only a connect id, which is enough for the call request; the refusal toast
		// leaves the details open.
		ServiceDetailActivity detail = Ui.launch(ServiceDetailActivity.class, screen(ServiceDetailActivity.class).putExtra("TAG_SERVICEITEM", unpaid));
		Ui.click(detail, R.id.btn_commit);
		Ui.awaitToast("订单未支付，请先支付");
		assertFalse(detail.isFinishing());

		// refusing the doctor's call closes the waiting room, which tells the server (type 2)
		Intent wait = screen(WaitRoomActivity.class).putExtra("roomid", 6).putExtra("time", 900).putExtra("orderid", "400004").putExtra("ordertype", "1");
		// Built with a controller so the test can later take the room through pause, stop and
		// destroy.
		ActivityController<WaitRoomActivity> room = Robolectric.buildActivity(WaitRoomActivity.class, wait).setup();
		Ui.await("doctor's call", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.await("waiting room closes", room.get()::isFinishing);
		room.pause().stop().destroy();
		Ui.await("type 2", () -> "/app/call/callDoctor.do|2".equals(lastCall("type")));

		Intent call = screen(VoiceChatActivity.class).putExtra("time", 1).putExtra("orderId", "400004"); // time used up
		VoiceChatActivity chat = Ui.launch(VoiceChatActivity.class, call);
		// With one second of time the screen toasts that time is up, closes and reports type 4,
		// while the unpaid order keeps status -1.
		Ui.awaitToast("购买咨询时间到了");
		Ui.await("screen closes", chat::isFinishing);
		assertEquals("/app/call/callDoctor.do|4", lastCall("type"));
		assertEquals("-1", consult("300004").getString("status"));

		// the link to the video server closes during a consult: the screen tells the server (type 5) and closes
		VideoChatActivity video = Ui.launch(VideoChatActivity.class, screen(VideoChatActivity.class).putExtra("time", 900).putExtra("orderId", "400004"));
		AnyChatCoreSDK.getInstance(video).simulateLinkClose();
		Ui.await("screen closes", video::isFinishing);
		Ui.await("type 5", () -> "/app/call/callDoctor.do|5".equals(lastCall("type")));
	}

	@Test
	public void testActivityButtonsWorkThroughTheStandIns() {
		login();
		TestActivity test = Ui.launch(TestActivity.class);
		Ui.click(test, R.id.btn_get_sign); // no order yet: nothing to pay
		Ui.click(test, R.id.btn_anychat_login);
		// The chat-server login stores the user name and port in the app config; the name is
		// polled for because it arrives later than the click.
		Ui.await("AnyChat login saved", () -> "XiYangyang".equals(MyDataUtil.getConfig(test, MyDataUtil.ANYCHAT_USERNAME)));
		assertEquals("8908", MyDataUtil.getConfig(test, MyDataUtil.ANYCHAT_USERPORT));
		ListView users = (ListView) test.findViewById(R.id.roleListView);
		Ui.await("online users", () -> users.getCount() > 0);
		// Tapping the first online user starts the video screen with that user's id.
		users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
		assertEquals(users.getItemAtPosition(0), Ui.started(VideoChatActivity.class).getStringExtra("UserID"));

		int before = consults("40").size();
		Ui.click(test, R.id.btn_ask_advice);
		// mOrder is read by reflection to know when the order has been created, before the backend
		// record is checked.
		Ui.await("online order", () -> ReflectionHelpers.getField(test, "mOrder") != null);
		JSONObject order = last("40");
		// The new image-text order is for doctor 7 at 0.01, still unpaid at -1.
		assertEquals((before + 1) + "|7|0.01|-1", consults("40").size() + "|" + order.getString("docId") + "|" + order.getString("price") + "|" + order.getString("status"));
		// Now that an order exists, the sign button sends the prepay call for it, which fails.
		Ui.click(test, R.id.btn_get_sign);
		Ui.awaitToast("支付失败");
		assertEquals("/app/getAlipayPrepayInfo.do|" + order.getString("orderId"), lastCall("orderId"));
		Ui.click(test, R.id.btn_simple_ask);
		assertEquals("kmh_147_12345678912", Ui.started(ChatActivity.class).getStringExtra("userId"));
	}

	// ------------------------------------------------------------------ helpers

	/** Starts the app (the welcome screen stores the system parameters, anychat_server too) and logs the demo patient in. */
	private static MyMainActivity login() {
		Ui.backend();
		Ui.launch(MyWelcomeActivity.class);
		MyLoginActivity login = Ui.follow(MyLoginActivity.class);
		Ui.type(login, R.id.et_userphone, Backend.DEMO_PHONE);
		Ui.type(login, R.id.et_password, Backend.DEMO_PASSWORD);
		Ui.click(login, R.id.btn_login);
		return Ui.follow(MyMainActivity.class);
	}

	/** The doctor's details (opened as the doctor list opens them), then one of its service cells. */
	private static <T extends Activity> T buyScreen(int docId, int cell, Class<T> screen) {
		// A FamousDoc with only docId set is enough; the details screen loads the rest, and the
		// wait for a non-empty name keeps the cell click from coming too early.
		FamousDoc doc = new FamousDoc();
		doc.docId = docId;
		DoctorInfoActivity info = Ui.launch(DoctorInfoActivity.class, screen(DoctorInfoActivity.class).putExtra("TAG_DOCTORINFO", doc));
		Ui.await("doctor details", () -> Ui.text(info, R.id.tv_name).length() > 0);
		Ui.click(info, cell);
		return Ui.follow(screen);
	}

	/** the order's row -> details -> "call"; the waiting room enters the doctor's room; accept the doctor's call */
	private static Intent acceptCall(ListView list, String orderId, String doctor, Class<? extends Activity> consultScreen) {
		click(list, row(list, orderId));
		Ui.click(Ui.follow(ServiceDetailActivity.class), R.id.btn_commit);
		WaitRoomActivity wait = Ui.follow(WaitRoomActivity.class);
		// Entering the waiting room must have sent callDoctor with type 1.
		assertEquals("/app/call/callDoctor.do|1", lastCall("type"));
		Ui.await("doctor's call", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("进入医生房间成功,等待医生接诊...", Ui.text(wait, R.id.hint_tv));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(doctor + " 邀请您开始看诊，是否接受？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting is confirmed by the backend record's status turning to 1 before the consult
		// screen's intent is taken.
		Ui.await("call state 3", () -> "1".equals(consult(orderId).getString("status")));
		return Ui.started(consultScreen);
	}

	/**
	 * Intents are built on the Robolectric application context, so they can be launched or
	 * replayed without a running activity.
	 */
	private static Intent screen(Class<? extends Activity> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	private static MyConsultActivity myConsultations(MyMainActivity main) {
		Ui.click(main, R.id.ll_myAdvice);
		return Ui.follow(MyConsultActivity.class);
	}

	/** selects a tab of my consultations; its list once it holds rows */
	private static ListView page(MyConsultActivity consult, int index) {
		// Index 0, 1 and 2 pick the text, voice and video tabs; the pager fragment is then found
		// by the tag FragmentPagerAdapter gives it, android:switcher: plus pager id and index.
		Ui.click(consult, new int[] {R.id.consult_tab_text, R.id.consult_tab_voice, R.id.consult_tab_video}[index]);
		String tag = "android:switcher:" + R.id.consult_pager + ":" + index;
		Ui.await("page " + index, () -> {
			android.support.v4.app.Fragment f = consult.getSupportFragmentManager().findFragmentByTag(tag);
			// The wait needs a ServiceItem at position 1, the first data row after the header, so
			// the page has loaded before its list is returned.
			return f != null && f.getView() != null
					&& ((ListView) f.getView().findViewById(R.id.lv)).getItemAtPosition(1) instanceof ServiceItem;
		});
		return (ListView) consult.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.lv);
	}

	private static int row(ListView list, String orderId) {
		// Starts at 1 to skip the header and skips items that are not ServiceItem; an order not
		// listed fails with an AssertionError.
		for (int i = 1; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof ServiceItem && orderId.equals(((ServiceItem) item).orderId)) return i;
		}
		throw new AssertionError("no row for order " + orderId);
	}

	private static View rowView(ListView list, int position) {
		// A fresh row view with nothing recycled, so its texts follow the adapter's data.
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(ListView list, int position) {
		// The position also serves as the item id.
		list.performItemClick(rowView(list, position), position, position);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String lastCall(String param) {
		// A parameter the last request lacked shows as null in the joined string.
		return Ui.backend().lastPath() + "|" + Ui.backend().lastParams().get(param);
	}

	/** The demo patient's consultations whose key has the value, as the backend holds them. */
	private static List<JSONObject> consults(String key, String value) {
		// Compares with value.equals, so records lacking the key are skipped rather than failing.
		List<JSONObject> r = new ArrayList<>();
		for (Object o : Ui.backend().user(Backend.DEMO_PHONE).getJSONArray("consults")) {
			if (value.equals(((JSONObject) o).getString(key))) r.add((JSONObject) o);
		}
		return r;
	}

	private static List<JSONObject> consults(String type) {
		return consults("consultType", type);
	}

	private static JSONObject last(String type) {
		// The last record of that type in array order; with none, get(-1) throws.
		return consults(type).get(consults(type).size() - 1);
	}

	private static JSONObject consult(String orderId) {
		// The first record with this order id; with none, get(0) throws.
		return consults("orderId", orderId).get(0);
	}
}
