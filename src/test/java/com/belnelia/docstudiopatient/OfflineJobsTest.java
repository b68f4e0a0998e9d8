/*
 * Robolectric tests of booking a doctor's offline schedules: listing them, booking a free plan,
 * the priced, full and WeChat cases, and the patient's booking list with its detail screen.
 * openSchedules walks from login through the doctor list to the doctor's offline cell, and each
 * test then opens plans by list position. Positions count the header row, so the three plans sit
 * at positions 1, 2 and 3. Results are checked both on screen and in the backend's stored bookings
 * for the demo patient, with lastPath and lastParams showing the last request the app sent.
 */
package com.belnelia.docstudiopatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belnelia.docstudiopatient.model.FamousDoc;
import com.belnelia.docstudiopatient.model.Plan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {

	@Test
	public void doctorRowOfflineCellListsSchedulesAndOpensBooking() {
		OfflineSchActivity sch = openSchedules();
		assertEquals("/app/doc/getOfflineSchList.do", Ui.backend().lastPath());
		assertEquals("1", Ui.backend().lastParams().get("docId"));
		// startDate must be today's date in yyyyMMdd form, computed the same way here.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), Ui.backend().lastParams().get("startDate"));
		assertEquals("20991230", Ui.backend().lastParams().get("endDate"));
		ListView lv = sch.findViewById(R.id.lv);
		// Three data rows once header and footer rows are subtracted from the adapter count.
		assertEquals(3, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		String free = row(lv, 1), priced = row(lv, 2), full = row(lv, 3);
		assertTrue(free, free.contains("09:00") && free.contains("¥0") && free.contains("门诊3楼301") && free.contains("剩余名额："));
		assertTrue(priced, priced.contains("14:00") && priced.contains("¥100") && priced.contains("剩余名额："));
		assertTrue(full, full.contains("¥150") && full.contains("剩余名额：0"));

		// reload waits until the header refresh has ended; the request must again be the schedule
		// list.
		reload(lv);
		assertEquals("/app/doc/getOfflineSchList.do", Ui.backend().lastPath());
		Ui.unreachable(() -> reload(lv)); // a failed reload ends the pull too

		// Position 2 is the second data row, the priced plan, so the buy screen gets plan "2".
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		Intent buy = Ui.started(DoctorSchBuyActivity.class);
		// The buy screen receives the doctor and the plan as serializable extras keyed DocInfo and
		// Plan.
		assertEquals(1, ((FamousDoc) buy.getSerializableExtra("DocInfo")).docId);
		assertEquals("2", ((Plan) buy.getSerializableExtra("Plan")).getSchId());
	}

	@Test
	public void freePlanBooksAtOnceAndPlacesLeftDropByOne() {
		OfflineSchActivity sch = openSchedules();
		ListView lv = sch.findViewById(R.id.lv);
		int left = placesLeft(row(lv, 1));
		DoctorSchBuyActivity buy = openBuy(lv, 1);
		String shown = Ui.texts(buy.getWindow().getDecorView());
		assertTrue(shown, shown.contains("王建国") && shown.contains("门诊3楼301"));
		// The buy screen's count must equal the places left shown in the list row.
		assertEquals(String.valueOf(left), Ui.text(buy, R.id.tv_num));
		// Bookings are counted before buying so exactly one new one can be required.
		int bookings = bookings().size();

		Ui.click(buy, R.id.btn_buy);
		Ui.awaitToast("预约成功！");
		assertTrue(buy.isFinishing());
		assertEquals("/app/alipay/getOfflineSchPrepayInfo.do", Ui.backend().lastPath());
		assertEquals(bookings + 1, bookings().size());
		JSONObject mine = last(bookings());
		assertEquals("1", mine.getString("schId"));
		// A free plan's booking is stored with status free, not as awaiting payment.
		assertEquals("free", mine.getString("orderStatus"));

		reload(lv);
		// The reloaded list shows one place fewer, e.g. 5 before gives 4.
		assertEquals(left - 1, placesLeft(row(lv, 1)));
	}

	@Test
	public void pricedPlanStaysUnpaidFullPlanIsRefusedWeChatIsNotOpen() {
		OfflineSchActivity sch = openSchedules();
		ListView lv = sch.findViewById(R.id.lv);

		DoctorSchBuyActivity priced = openBuy(lv, 2);
		int left = placesLeft(row(lv, 2));
		Ui.click(priced, R.id.btn_buy);
		// Payment fails here, yet the screen stays open and the booking is kept.
		Ui.awaitToast("支付失败");
		assertFalse(priced.isFinishing());
		assertEquals("/app/alipay/getOfflineSchPrepayInfo.do", Ui.backend().lastPath());
		// Exactly one unpaid booking of plan 2 must exist after this attempt.
		assertEquals(1, held("2", "unpay"));
		reload(lv);
		// An unpaid booking takes no place, so the count is unchanged after reload.
		assertEquals(left, placesLeft(row(lv, 2)));

		int bookings = bookings().size();
		DoctorSchBuyActivity full = openBuy(lv, 3);
		assertEquals("0", Ui.text(full, R.id.tv_num));
		Ui.click(full, R.id.btn_buy);
		Ui.awaitToast("该时段已约满，请选择其他时段");
		assertFalse(full.isFinishing());
		// A refused booking adds nothing to the stored bookings.
		assertEquals(bookings, bookings().size());

		// Requests are counted before choosing WeChat so the check below proves that choice sends
		// no request at all.
		int requests = Ui.backend().requests().size();
		full.findViewById(R.id.rb_wexinpay).performClick();
		Ui.click(full, R.id.btn_buy);
		Ui.awaitToast("暂未开通微信支付");
		assertEquals(requests, Ui.backend().requests().size());
	}

	@Test
	public void myBookingsListsBookingsAndOpensDetail() {
		MyMainActivity main = Ui.loginDemo();
		Ui.await("home page", () -> main.findViewById(R.id.ll_myBook) != null);
		Ui.click(main, R.id.ll_myBook);
		MyOrderSchActivity mine = Ui.follow(MyOrderSchActivity.class);
		ListView lv = mine.findViewById(R.id.lv_order_sch);
		// Waits until at least one data row besides header and footer is present.
		Ui.await("bookings", () -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		assertEquals("/app/offlineSch/getMyOrder.do", Ui.backend().lastPath());
		// The booking list request carries the demo patient's token as accessToken.
		assertEquals(Ui.backend().tokenOf(Backend.DEMO_PHONE), Ui.backend().lastParams().get("accessToken"));
		JSONArray held = bookings();
		assertEquals(held.size(), lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		int pos = 0;
		// The loop runs over positions 1 to size because position 0 is the header; if several rows
		// match, the last one wins.
		for (int i = 1; i <= held.size(); i++) {
			if (row(lv, i).contains("已支付") && row(lv, i).contains("王建国")) {
				pos = i; // the seeded paid booking of plan 2
			}
		}
		assertTrue("the paid booking is listed", pos > 0);

		// No row view is passed, so only the position identifies the booking.
		lv.performItemClick(null, pos, pos);
		MySchDetailActivity detail = Ui.follow(MySchDetailActivity.class);
		assertEquals("预约详情", Ui.text(detail, R.id.tv_title_center));
		assertEquals("王建国", Ui.text(detail, R.id.tv_docname));
		assertTrue(Ui.text(detail, R.id.tv_time).endsWith("14:00"));
		assertTrue(Ui.text(detail, R.id.tv_address).contains("门诊3楼301"));
		// The price is shown as a bare number, without a currency sign.
		assertEquals("100", Ui.text(detail, R.id.tv_price));
		assertEquals("已支付", Ui.text(detail, R.id.tv_status));
	}

	/** logs in, finds doctor 1 in the doctor list and opens its offline cell */
	private static OfflineSchActivity openSchedules() {
		MyMainActivity main = Ui.loginDemo();
		Ui.await("home page", () -> main.findViewById(R.id.ll_findDoctor) != null);
		Ui.click(main, R.id.ll_findDoctor);
		DoctorListActivity doctors = Ui.follow(DoctorListActivity.class);
		ListView list = doctors.findViewById(R.id.refreshlistview);
		Ui.await("doctors", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		View doc = null;
		// The scan stops at the first matching row; if none matches, doc stays null and the click
		// below throws NullPointerException.
		for (int i = list.getHeaderViewsCount(); doc == null && i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (Ui.texts(v).contains("王建国")) {
				doc = v;
			}
		}
		// The offline cell inside the row view is clicked, not the list item itself.
		doc.findViewById(R.id.ll_offline).performClick();
		OfflineSchActivity sch = Ui.follow(OfflineSchActivity.class);
		ListView lv = sch.findViewById(R.id.lv);
		Ui.await("schedules", () -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		assertEquals("王建国", Ui.text(sch, R.id.tv_name));
		return sch;
	}

	private static DoctorSchBuyActivity openBuy(ListView lv, int position) {
		// position counts the header row, so 1 is the first plan.
		lv.performItemClick(null, position, position);
		return Ui.follow(DoctorSchBuyActivity.class);
	}

	/** the texts of list row `position` (positions count the header row) */
	private static String row(ListView lv, int position) {
		ListAdapter a = lv.getAdapter();
		return Ui.texts(a.getView(position, null, lv));
	}

	private static int placesLeft(String row) {
		// Adding 5 skips the five-character label, colon included, e.g. a row ending with the
		// label then "12" yields 12; trim drops the trailing newline Ui.texts adds.
		return Integer.parseInt(row.substring(row.indexOf("剩余名额：") + 5).trim());
	}

	private static JSONArray bookings() {
		// Bookings are read straight from the backend's user record, not through the app.
		return Ui.backend().user(Backend.DEMO_PHONE).getJSONArray("bookings");
	}

	/** how many of the demo patient's bookings of the plan have the status */
	private static int held(String schId, String status) {
		int n = 0;
		for (Object o : bookings()) {
			JSONObject b = (JSONObject) o;
			// Equality is called on the arguments, so a booking lacking either field simply does
			// not count.
			n += schId.equals(b.getString("schId")) && status.equals(b.getString("orderStatus")) ? 1 : 0;
		}
		return n;
	}

	private static JSONObject last(JSONArray a) {
		// The last element is the most recently appended booking; an empty array throws.
		return a.getJSONObject(a.size() - 1);
	}

	/** pulls the list down and waits for the reload to be shown */
	private static void reload(ListView lv) {
		// The cast fails unless the list is a CTRefreshListView, which owns the header refresh.
		com.belnelia.docstudiopatient.view.CTRefreshListView list = (com.belnelia.docstudiopatient.view.CTRefreshListView) lv;
		list.headerRefresh();
		Ui.await("reload", () -> !list.isHeaderRefreshing());
	}
}
