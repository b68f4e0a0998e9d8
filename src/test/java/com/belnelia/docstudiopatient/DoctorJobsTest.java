/*
 * Runs the doctor flows under Robolectric against the test backend: the doctor list with paging
 * and search, doctor details with the favourite toggle and service buttons, the favourites list,
 * consultation records, and the parsing of a doctor-info answer. Tests reach screens through the
 * demo login and clicks, wait with awaitRows for an exact data-row count and read rows through
 * row, which skips the header. api posts straight to the backend to arrange or undo state. The
 * favourites test removes its added favourite in a finally block, so it is undone even when a
 * check fails.
 */
package com.belnelia.docstudiopatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belnelia.docstudiopatient.model.FamousDoc;
import com.belnelia.docstudiopatient.model.httpevent.Http_getDoctorInfo_Event;
import com.belnelia.docstudiopatient.view.CTRefreshListView;
import com.easemob.chatuidemo.activity.ChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import backend.Backend;

/** Find a doctor, doctor details, my favourites, consultation records. */
@RunWith(RobolectricTestRunner.class)
public class DoctorJobsTest {

	@Test
	public void findDoctorPagesSearchesAndShowsServiceCells() {
		MyMainActivity main = Ui.loginDemo();
		Ui.click(main, R.id.ll_findDoctor);
		DoctorListActivity list = Ui.follow(DoctorListActivity.class);
		CTRefreshListView lv = (CTRefreshListView) list.findViewById(R.id.refreshlistview);
		// The first page holds 10 doctors and is asked for with pageNum 1.
		awaitRows(lv, 10);
		assertEquals("1", Ui.backend().lastParams().get("pageNum"));
		assertEquals("找医生", Ui.text(list, R.id.tv_title_center));

		// doctor 1 offers all four services, doctor 3 only message and offline
		String first = Ui.texts(row(lv, 0));
		// Doctor 1's row must hold all three prices and the offline label; for doctor 3 the
		// pattern needs the closed label twice between its one price and the offline label.
		assertTrue(first, first.contains("王建国") && first.contains("20元") && first.contains("30元")
				&& first.contains("50元") && first.contains("线下咨询"));
		View third = row(lv, 2);
		assertTrue(Ui.texts(third), Ui.texts(third).matches("(?s).*30元\n.*未开通\n.*未开通\n.*线下咨询\n.*"));
		// performClick returns false when the view has no click listener, so the closed call cell
		// does nothing.
		assertFalse(third.findViewById(R.id.ll_call).performClick());
		third.findViewById(R.id.ll_msg).performClick();
		assertEquals(3, ((FamousDoc) Ui.started(DoctorChatBuyActivity.class).getSerializableExtra("DocInfo")).docId);
		row(lv, 0).findViewById(R.id.ll_video).performClick();
		Intent buy = Ui.started(DoctorBuyActivity.class);
		// The video cell starts the buy screen with type 2, while the call cell gives type 1.
		assertEquals("2", buy.getStringExtra("type"));
		assertEquals(1, ((FamousDoc) buy.getSerializableExtra("TAG_DOCTORINFO")).docId);

		// load more: page 2 holds the last 4, page 3 is empty
		lv.footerRefresh();
		awaitRows(lv, 14);
		assertEquals("2", Ui.backend().lastParams().get("pageNum"));
		lv.footerRefresh();
		Ui.awaitToast("没有更多数据了");
		assertEquals("3", Ui.backend().lastParams().get("pageNum"));
		// Adapter count minus 2 takes off one header and one footer; the empty page 3 adds
		// nothing, leaving 14.
		assertEquals(14, lv.getAdapter().getCount() - 2);

		// search by name, then by phone
		Ui.type(list, R.id.act_docList_et_search, "孙");
		// Typing filters the loaded rows at once without a request; one name matches, and a phone
		// number also finds its doctor.
		assertEquals(1, lv.getAdapter().getCount() - 2);
		Ui.type(list, R.id.act_docList_et_search, "13900000014");
		assertTrue(Ui.texts(row(lv, 0)).contains("朱雅琴"));
		// Position 1 is the first data row after the header.
		lv.performItemClick(row(lv, 0), 1, 0);
		assertEquals(14, ((FamousDoc) Ui.started(DoctorInfoActivity.class)
				.getSerializableExtra(DoctorInfoActivity.TAG_DOCTORINFO)).docId);

		// pull down: page 1 again
		Ui.type(list, R.id.act_docList_et_search, "");
		// With the search cleared, a pull asks for page 1 again and the list drops back to 10
		// rows.
		lv.headerRefresh();
		awaitRows(lv, 10);
		assertEquals("1", Ui.backend().lastParams().get("pageNum"));
	}

	@Test
	public void doctorDetailsTogglesFavouriteAndOpensServices() {
		MyMainActivity main = Ui.loginDemo();
		Ui.click(main, R.id.ll_findDoctor);
		DoctorListActivity list = Ui.follow(DoctorListActivity.class);
		CTRefreshListView lv = (CTRefreshListView) list.findViewById(R.id.refreshlistview);
		awaitRows(lv, 10);
		// doctor 4: message, call and offline open, video closed
		lv.performItemClick(row(lv, 3), 4, 0);
		DoctorInfoActivity info = Ui.follow(DoctorInfoActivity.class);
		Ui.await("details", () -> Ui.text(info, R.id.tv_name).equals("刘晓燕"));
		assertEquals("/app/doctor/getDoctorInfo.do", Ui.backend().lastPath());
		// The detail request carries the demo user's id.
		assertEquals("10001", Ui.backend().lastParams().get("userId"));
		assertEquals("中医肿瘤科", Ui.text(info, R.id.tv_dept));
		assertEquals("35元/次", Ui.text(info, R.id.tv_msg));
		// mark reads the resource the icon's background was made from, so the toggle is checked by
		// drawable id.
		assertEquals(R.drawable.favor_no, mark(info));

		// Each tap flips the mark on screen and the doctor's entry in the backend's favourites;
		// the removal is sent with dataType del.
		Ui.click(info, R.id.ll_collect);
		Ui.awaitToast("收藏成功");
		assertEquals(R.drawable.favor_yes, mark(info));
		assertTrue(favourites().contains(4));
		Ui.click(info, R.id.ll_collect);
		Ui.awaitToast("已取消收藏");
		assertEquals(R.drawable.favor_no, mark(info));
		assertFalse(favourites().contains(4));
		assertEquals("del", Ui.backend().lastParams().get("dataType"));

		Ui.click(info, R.id.btn_msg);
		assertEquals(4, ((FamousDoc) Ui.started(DoctorChatBuyActivity.class).getSerializableExtra("DocInfo")).docId);
		Ui.click(info, R.id.btn_call);
		assertEquals("1", Ui.started(DoctorBuyActivity.class).getStringExtra("type"));
		Ui.click(info, R.id.btn_offline);
		assertEquals(4, ((FamousDoc) Ui.started(OfflineSchActivity.class).getSerializableExtra("DocInfo")).docId);
		// The closed video service only toasts and starts nothing.
		Ui.click(info, R.id.btn_video);
		assertEquals("该医生暂不提供此服务！", Ui.toast());
		assertEquals(null, shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void detailsWithAShortServiceListLeaveTheMissingServicesClosed() throws Exception {
		// The service list has three empty objects before one filled entry; the parsed arrays must
		// hold the filled values first and empty strings, not nulls, in the other three slots.
		Http_getDoctorInfo_Event event = new Http_getDoctorInfo_Event("10001", "1");
		event.parseData(new JSONObject("{\"resultData\":{\"docId\":1,\"service\":[{},{},{},"
				+ "{\"serviceType\":\"图文咨询\",\"serviceOpen\":\"y\",\"servicePrice\":\"20\"}]}}"));
		assertEquals("[图文咨询, , , ]", Arrays.toString(event.famousDoc.serviceType));
		assertEquals("[y, , , ]", Arrays.toString(event.famousDoc.serviceOpen));
		assertEquals("[20, , , ]", Arrays.toString(event.famousDoc.servicePrice));
	}

	@Test
	public void favouritesListSearchesAndReloadsAfterRemoving() throws Exception {
		Ui.backend();
		// Doctor 13 is added before login so the favourites open with three rows, the last being
		// that doctor; the finally block removes it again.
		api("/app/doctor/colDoctor.do?docId=13&userId=10001&dataType=add");
		try {
			MyMainActivity main = Ui.loginDemo();
			Ui.click(main, R.id.ll_myLike);
			MyCollectDocActivity likes = Ui.follow(MyCollectDocActivity.class);
			assertEquals("我的收藏", Ui.text(likes, R.id.tv_title_center));
			CTRefreshListView lv = (CTRefreshListView) likes.findViewById(R.id.refreshlistview);
			awaitRows(lv, 3);
			assertTrue(Ui.texts(row(lv, 2)).contains("马俊杰"));

			Ui.type(likes, R.id.act_docList_et_search, "马");
			assertEquals(1, lv.getAdapter().getCount() - 2);
			lv.performItemClick(row(lv, 0), 1, 0);
			Intent open = Ui.started(DoctorInfoActivity.class);
			DoctorInfoActivity info = Ui.launch(DoctorInfoActivity.class, open);
			Ui.await("favourite mark", () -> mark(info) == R.drawable.favor_yes);
			Ui.click(info, R.id.ll_collect);
			Ui.awaitToast("已取消收藏");
			Ui.click(info, R.id.iv_tools_left);
			assertTrue(info.isFinishing());
			// The details screen's result code is handed to the list by hand, since Robolectric
			// does not deliver results itself; the list then reloads from getMyDoctors.do.
			shadowOf(likes).receiveResult(open, shadowOf(info).getResultCode(), null);
			// Clearing the search shows the reloaded list of two, without the removed doctor.
			Ui.type(likes, R.id.act_docList_et_search, "");
			Ui.await("reloaded list", () -> lv.getAdapter().getCount() - 2 == 2);
			assertFalse(Ui.texts(row(lv, 0)).contains("马俊杰") || Ui.texts(row(lv, 1)).contains("马俊杰"));
			assertEquals("/app/doctor/getMyDoctors.do", Ui.backend().lastPath());

			Ui.click(likes, R.id.iv_tools_left);
			assertTrue(likes.isFinishing());
		} finally {
			api("/app/doctor/colDoctor.do?docId=13&userId=10001&dataType=del");
		}
	}

	@Test
	public void consultationRecordsOpenTheChat() {
		MyMainActivity main = Ui.loginDemo();
		Ui.click(main, R.id.main_tab_mine);
		Ui.await("my tab", () -> main.findViewById(R.id.btn_myrecord) != null);
		Ui.click(main, R.id.btn_myrecord);
		MyRecordActivity records = Ui.follow(MyRecordActivity.class);
		ListView lv = (ListView) records.findViewById(R.id.lv_record);
		awaitRows(lv, 3);
		// paid consultations with doctors 1, 3 and 5; the unpaid one with doctor 6 is left out
		assertEquals("王建国\n13900000001\n", Ui.texts(row(lv, 0)));
		assertTrue(Ui.texts(row(lv, 2)).contains("陈志强"));
		// The first row opens the chat with the doctor's chat id, which must also appear among the
		// chat screen's texts.
		lv.performItemClick(row(lv, 0), 1, 0);
		ChatActivity chat = Ui.follow(ChatActivity.class);
		assertEquals("kmh_501_13900000001", chat.getIntent().getStringExtra("userId"));
		assertTrue(Ui.texts(chat.getWindow().getDecorView()).contains("kmh_501_13900000001"));
	}

	@Test
	public void favouritesAndRecordsBelongToTheUser() throws Exception {
		// a new patient: no favourites, no consultations; doctor 1 is the demo patient's favourite only
		String phone = "13750050001";
		// Registers a new phone through the SMS-code and registration calls, taking the code from
		// the backend, so this user starts with no favourites and no consultations.
		api("/app/commons/getSmsCode.do?smsType=1&mobilePhone=" + phone);
		api("/app/user/paintReg.do?passWord=pw5&mobilePhone=" + phone + "&smsCode=" + Ui.backend().smsCode(phone));
		MyLoginActivity login = Ui.launch(MyLoginActivity.class);
		Ui.type(login, R.id.et_userphone, phone);
		Ui.type(login, R.id.et_password, "pw5");
		Ui.click(login, R.id.btn_login);
		MyMainActivity main = Ui.follow(MyMainActivity.class);

		Ui.click(main, R.id.ll_myLike);
		MyCollectDocActivity likes = Ui.follow(MyCollectDocActivity.class);
		// Waits for the loading dialog to close, because awaitRows with 0 would already pass
		// before the answer arrives.
		Ui.await("favourites answer", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("/app/doctor/getMyDoctors.do", Ui.backend().lastPath());
		assertEquals(Ui.backend().user(phone).getString("userId"), Ui.backend().lastParams().get("userId"));
		awaitRows((ListView) likes.findViewById(R.id.refreshlistview), 0);

		FamousDoc doc = new FamousDoc();
		doc.docId = 1;
		Intent intent = new Intent(likes, DoctorInfoActivity.class).putExtra(DoctorInfoActivity.TAG_DOCTORINFO, doc);
		DoctorInfoActivity info = Ui.launch(DoctorInfoActivity.class, intent);
		Ui.await("details", () -> Ui.text(info, R.id.tv_name).equals("王建国"));
		// Doctor 1 stays unmarked for the new user although it is among the demo user's
		// favourites, so favourites are kept per user.
		assertEquals(R.drawable.favor_no, mark(info));
		assertTrue(favourites().contains(1));

		Ui.click(main, R.id.main_tab_mine);
		Ui.await("my tab", () -> main.findViewById(R.id.btn_myrecord) != null);
		Ui.click(main, R.id.btn_myrecord);
		MyRecordActivity records = Ui.follow(MyRecordActivity.class);
		Ui.awaitToast("暂无咨询记录");
		awaitRows((ListView) records.findViewById(R.id.lv_record), 0);
	}

	// ---------------------------------------------------------------- helpers

	private static void awaitRows(ListView lv, int n) {
		// Subtracts header and footer views from the adapter count and waits until exactly n data
		// rows remain.
		Ui.await(n + " rows", () -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == n);
	}

	/** the view of data row i (after the header) */
	private static View row(ListView lv, int i) {
		// Adds the header count to the data index, so row 0 is the first data row.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	private static int mark(DoctorInfoActivity info) {
		return shadowOf(((ImageView) info.findViewById(R.id.iv_collect)).getBackground()).getCreatedFromResId();
	}

	private static com.alibaba.fastjson.JSONArray favourites() {
		return Ui.backend().user(Backend.DEMO_PHONE).getJSONArray("favourites");
	}

	/** calls the backend directly (plain parameters), to arrange or restore its state */
	private static void api(String pathAndQuery) throws Exception {
		// Posts to the backend's port under /tumorsp_app and reads the whole reply, so the call
		// has finished before the test goes on; an error status makes getInputStream throw.
		URL url = new URL("http://127.0.0.1:" + Ui.backend().port() + "/tumorsp_app" + pathAndQuery);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setRequestMethod("POST");
		try (InputStream in = c.getInputStream()) {
			in.readAllBytes();
		}
	}
}
