/*
 * Drives the advice screens under Robolectric against the test backend: each test logs in the demo
 * patient, opens the advice list and checks its rows, paging, reloads, payment and detail screens.
 * The helpers openAdvice, page and row find the list fragments by their "type" argument and build
 * row views straight from the adapter. advice reaches into the backend's record for the demo user,
 * so a test can change an order's status before a reload. Where adviceListsSplitIntoPagesAndReload
 * changes that shared status, it sets it back right after the check, so later steps see the order
 * unpaid again.
 */
package com.belnelia.docstudiopatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.belnelia.docstudiopatient.framgent.AdviceListFragment;
import com.belnelia.docstudiopatient.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AdviceJobsTest {
	/**
	 * Expected text of each row as Ui.rows joins it, one line per text view. UNPAID ends with a
	 * button label and has no payment-time line. PAID and FREE each carry a payment-time line and
	 * differ in price, FREE's being zero.
	 */
	private static final String UNPAID = "王建国\n未支付\n2024-05-12 09:00:00\n¥20.0\n去支付\n";
	private static final String PAID = "张明华\n已完成\n2024-04-20 14:00:00\n支付时间：2024-04-20 14:05:12\n¥30.0\n";
	private static final String FREE = "陈志强\n已完成\n2024-03-15 10:30:00\n支付时间：2024-03-15 10:30:00\n¥0.0\n";
	/**
	 * Backend path that loads an advice list; counting its requests tells whether a page reloaded.
	 */
	private static final String LIST = "/app/recipe/getDiagNoseSadviceByMemId.do";

	@Test
	public void adviceListsSplitIntoPagesAndReload() {
		MyAdviceActivity screen = openAdvice();
		assertEquals("诊断建议", Ui.text(screen, R.id.tv_title_center));
		FragmentManager fm = screen.getSupportFragmentManager();
		// Page type 1 lists all three advices, type 2 only the unpaid one and type 3 the paid and
		// free ones, so the free advice sits with the paid one.
		assertEquals(Arrays.asList(UNPAID, PAID, FREE), Ui.rows(page(fm, 1).lv));
		assertEquals(Arrays.asList(UNPAID), Ui.rows(page(fm, 2).lv));
		assertEquals(Arrays.asList(PAID, FREE), Ui.rows(page(fm, 3).lv));

		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
		RadioGroup tabs = (RadioGroup) screen.findViewById(R.id.radiogroup);
		// Tabs and pager are kept in step both ways: checking the second button moves the pager to
		// index 1, and moving the pager to index 2 checks the third button.
		tabs.check(R.id.rbtn2);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(2);
		assertEquals(R.id.rbtn3, tabs.getCheckedRadioButtonId());

		// The request count is taken before the reloads, so each wait can check for exactly one
		// more list request.
		int before = Ui.count(LIST);
		AdviceListFragment unpaid = page(fm, 2);
		unpaid.lv.headerRefresh();
		// The pull must both send a request and stop the header's refreshing; waiting on the count
		// alone could pass before the reload finished.
		Ui.await("reload by pull", () -> Ui.count(LIST) == before + 1 && !unpaid.lv.isHeaderRefreshing());
		// A pay-success broadcast makes the page reload without a pull, which shows as a second
		// list request.
		screen.sendBroadcast(new Intent(WXPayEntryActivity.PAY_SUCCEED));
		Ui.await("reload on PAY_SUCCEED", () -> Ui.count(LIST) == before + 2);
		assertEquals(Arrays.asList(UNPAID, PAID, FREE), Ui.rows(page(fm, 1).lv));
		endsUnreachable(unpaid);
		// The order's status is changed on the backend's own record, so the next broadcast reload
		// must leave the unpaid page with no data rows.
		advice("200001").put("orderStatus", "payed"); // the last unpaid advice is paid
		screen.sendBroadcast(new Intent(WXPayEntryActivity.PAY_SUCCEED));
		Ui.await("PAY page emptied", () -> shown(unpaid.lv) == 0);
		advice("200001").put("orderStatus", "unpay");

		// After the back arrow finishes the screen, the same pages are checked inside the main
		// screen's advice tab, where they live in the tab fragment's child manager, not the
		// activity's.
		Ui.click(screen, R.id.iv_tools_left);
		assertTrue(screen.isFinishing());
		MyMainActivity main = Ui.launch(MyMainActivity.class);
		Ui.click(main, R.id.main_tab_advice);
		// The tab fragment is looked up afresh on each poll, so the wait covers both its creation
		// and its first page reaching three rows before the manager is read below.
		Ui.await("advice tab", () -> main.getSupportFragmentManager().findFragmentByTag("tab_advice") != null
				&& Ui.rows(page(main.getSupportFragmentManager().findFragmentByTag("tab_advice").getChildFragmentManager(), 1).lv).size() == 3);
		FragmentManager tab = main.getSupportFragmentManager().findFragmentByTag("tab_advice").getChildFragmentManager();
		assertEquals(Arrays.asList(UNPAID), Ui.rows(page(tab, 2).lv));
		int again = Ui.count(LIST);
		advice("200001").put("orderStatus", "payed");
		page(tab, 1).lv.headerRefresh();
		// Only page 1 is pulled, yet page 2 must show no data rows afterwards, so this one pull
		// also updates the unpaid page.
		Ui.await("tab reload by pull", () -> Ui.count(LIST) > again && !page(tab, 1).lv.isHeaderRefreshing());
		assertEquals(0, shown(page(tab, 2).lv));
		advice("200001").put("orderStatus", "unpay");
		endsUnreachable(page(tab, 1));
	}

	/** the rows the list was told of */
	private static int shown(ListView lv) {
		// Takes header and footer views off the list's total; a list with one header, one footer
		// and no data gives zero.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** a pull whose reload fails still ends */
	private static void endsUnreachable(AdviceListFragment page) {
		// The block runs under Ui.unreachable, so the test passes only if a pull whose reload
		// fails still stops refreshing instead of spinning on.
		Ui.unreachable(() -> {
			page.lv.headerRefresh();
			Ui.await("failed reload ends the pull", () -> !page.lv.isHeaderRefreshing());
		});
	}

	@Test
	public void payAdviceWithoutAddressStaysUnpaid() {
		// Page 2 holds only the unpaid order, at adapter position 1 past the header view; its
		// right button starts the pay screen for that order with no address needed.
		ListView lv = page(openAdvice().getSupportFragmentManager(), 2).lv;
		row(lv, 1).findViewById(R.id.btn_right).performClick();
		Intent intent = Ui.started(WXPayEntryActivity.class);
		assertEquals("200001", intent.getStringExtra("orderId"));
		assertFalse(intent.getBooleanExtra("isNeedAdress", true));
		// The recorded intent is replayed into a real pay activity, since Robolectric records
		// started activities but does not launch them.
		ActivityController<WXPayEntryActivity> controller = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
		WXPayEntryActivity pay = controller.get();
		assertEquals("20.00元", Ui.text(pay, R.id.tv_charge));

		// The first try uses the default pay option, whose prepay call fails; the request must
		// carry no address because none was needed.
		Ui.click(pay, R.id.btn_pay);
		Ui.awaitToast("支付失败");
		assertEquals("/app/alipay/getDrugPrepayInfo.do", Ui.backend().lastPath());
		assertFalse(Ui.backend().lastParams().containsKey("addr"));

		((RadioGroup) pay.findViewById(R.id.rg_pay)).check(R.id.rb_wexinpay);
		Ui.click(pay, R.id.btn_pay);
		// The second option answers by starting the pay activity again; passing that intent back
		// through newIntent delivers the reply that reports a user cancel.
		controller.newIntent(Ui.started(WXPayEntryActivity.class));
		Ui.awaitToast("用户取消支付");
		assertEquals("/app/getWxPrepayInfo.do", Ui.backend().lastPath());
		assertEquals("200001", Ui.backend().lastParams().get("orderId"));
		// After both failed tries the backend order is still unpaid.
		assertEquals("unpay", advice("200001").getString("orderStatus"));
	}

	@Test
	public void adviceDetailsOfPaidAndFreeRows() {
		ListView lv = page(openAdvice().getSupportFragmentManager(), 1).lv;
		// performItemClick takes the row view, the adapter position (header counted) and an id; on
		// page 1 position 2 is the paid row and 3 the free one.
		lv.performItemClick(row(lv, 2), 2, 1);
		AdviceDetailActivity paid = Ui.follow(AdviceDetailActivity.class);
		Ui.await("details", () -> "乳腺结节复查".equals(Ui.text(paid, R.id.et1)));
		// The detail request is keyed by the advice id, which for the paid row is 2.
		assertEquals("2", Ui.backend().lastParams().get("adviceId"));
		// The expected age is computed from a fixed birth date and today, so the full-screen text
		// check stays right in any year.
		String age = String.valueOf(Period.between(LocalDate.of(1980, 5, 7), LocalDate.now()).getYears());
		assertEquals("返回\n建议详情\n姓名：张三\n性别：男\n年龄：" + age + "\n病史摘要\n乳腺结节复查\n临床诊断\n乳腺结节（BI-RADS 3类）\n"
				+ "诊断建议\n三个月后复查乳腺彩超\n建议检查\n血液检查\n乳腺彩超\n", Ui.texts(paid.findViewById(android.R.id.content)));

		lv.performItemClick(row(lv, 3), 3, 2);
		AdviceDetailActivity free = Ui.follow(AdviceDetailActivity.class);
		Ui.await("details", () -> "胃癌术后".equals(Ui.text(free, R.id.et2)));
		// For the free advice only the x-ray line is hidden; the last line stays visible even
		// though its text is empty.
		assertEquals(View.GONE, free.findViewById(R.id.tv_xRay).getVisibility());
		assertEquals(View.VISIBLE, free.findViewById(R.id.tv_blood).getVisibility());
		assertEquals(View.VISIBLE, free.findViewById(R.id.tv_tumor).getVisibility());
		assertEquals(View.VISIBLE, free.findViewById(R.id.tv_other).getVisibility());
		assertEquals("", Ui.text(free, R.id.tv_other));
		Ui.click(free, R.id.iv_tools_left);
		assertTrue(free.isFinishing());
	}

	@Test
	public void anUnpaidPricedAdviceDoesNotOpen() {
		// Tapping the unpaid priced row must start nothing and send no detail request, checked
		// against the request count taken just before the tap.
		ListView lv = page(openAdvice().getSupportFragmentManager(), 2).lv;
		int details = Ui.count("/app/recipe/getDiagNoseSadviceDetail.do");
		lv.performItemClick(row(lv, 1), 1, 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(details, Ui.count("/app/recipe/getDiagNoseSadviceDetail.do"));
	}

	private static MyAdviceActivity openAdvice() {
		// Waits for the home view before clicking and for three rows on page 1 before returning,
		// so callers find the lists filled.
		MyMainActivity main = Ui.loginDemo();
		Ui.await("home", () -> main.findViewById(R.id.ll_mySug) != null);
		Ui.click(main, R.id.ll_mySug);
		MyAdviceActivity screen = Ui.follow(MyAdviceActivity.class);
		Ui.await("advice", () -> Ui.rows(page(screen.getSupportFragmentManager(), 1).lv).size() == 3);
		return screen;
	}

	private static AdviceListFragment page(FragmentManager fm, int type) {
		for (Fragment f : fm.getFragments()) {
			// Pages are told apart only by their "type" argument; if none matches, the test ends
			// with an AssertionError naming the type.
			if (f instanceof AdviceListFragment && f.getArguments().getInt("type") == type) {
				return (AdviceListFragment) f;
			}
		}
		throw new AssertionError("no page " + type);
	}

	private static View row(ListView lv, int position) {
		// Builds a fresh row view from the adapter with no view to reuse, so its texts follow the
		// adapter's current data.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static JSONObject advice(String orderId) {
		// Returns the live JSON object from the backend's record of the demo user, so a put on it
		// changes what the next list request answers; null if no advice has that order id.
		for (Object o : Ui.backend().user(Backend.DEMO_PHONE).getJSONArray("advice")) {
			if (orderId.equals(((JSONObject) o).getString("orderId"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}
}
