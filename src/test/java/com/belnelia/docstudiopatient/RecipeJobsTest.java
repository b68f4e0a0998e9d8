/*
 * Drives the prescription list screens end to end under Robolectric, with the demo patient logged
 * in and requests going to the backend held by Ui. Each test opens the list through openRecipes,
 * finds the all, unpaid and paid pages (types 1, 2 and 3) with page, builds rows with row, and
 * checks both what the screens show and which requests the backend recorded. The backend object
 * lives for the whole JVM, so a test that changes its data through recipe or makeDefault puts the
 * old value back before it ends.
 */
package com.belnelia.docstudiopatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.belnelia.docstudiopatient.framgent.OrderListFragment;
import com.belnelia.docstudiopatient.model.Adress;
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
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RecipeJobsTest {
	/**
	 * Expected row texts as Ui.texts builds them: each visible non-empty text, followed by a
	 * newline.
	 */
	private static final String UNPAID = "王建国\n未支付\n肝郁气滞证\n2024-05-10 10:20:00\n¥119.50\n去支付\n";
	private static final String PAID = "张明华\n已支付\n脾胃虚弱证\n2024-04-28 15:02:11\n支付时间：2024-04-28 15:30:45\n¥47.50\n";
	private static final String FREE = "陈志强\n免费\n术后调理\n2024-04-02 09:12:00\n支付时间：2024-04-02 09:12:00\n¥0.00\n";

	@Test
	public void myPrescriptionsSplitIntoPagesThatFollowTheTabsAndReloadTogether() {
		MyRecipeActivity screen = openRecipes();
		OrderListFragment all = page(screen, "my_order", 1), unpaid = page(screen, "my_order", 2),
				paid = page(screen, "my_order", 3);
		assertEquals("我的处方单", Ui.text(screen, R.id.tv_title_center));
		assertEquals(Arrays.asList(UNPAID, PAID, FREE), Ui.rows(all.lv));
		assertEquals(Arrays.asList(UNPAID), Ui.rows(unpaid.lv));
		assertEquals(Arrays.asList(PAID), Ui.rows(paid.lv));
		// Positions through lv.getAdapter() run one ahead of Ui.rows, so position 1 is the UNPAID
		// row and position 2 is the PAID row.
		View paidRow = all.lv.getAdapter().getView(2, null, all.lv);
		// The PAID row view is passed in as convertView for the UNPAID row.
		assertEquals(UNPAID, Ui.texts(all.lv.getAdapter().getView(1, paidRow, all.lv))); // a reused row shows no pay time

		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
		RadioGroup tabs = (RadioGroup) screen.findViewById(R.id.radiogroup);
		// This checks the link in both directions: a checked tab moves the pager (rbtn3 goes to
		// item 2), and a pager move checks the tab (item 1 checks rbtn2).
		tabs.check(R.id.rbtn3);
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(R.id.rbtn2, tabs.getCheckedRadioButtonId());

		// The list request count is taken as a baseline, because earlier loads already added to
		// it.
		int before = Ui.count("/app/recipe/myRecipeList.do");
		paid.lv.headerRefresh();
		assertTrue(paid.lv.isHeaderRefreshing());
		// A pull makes exactly one list request and ends the refreshing state.
		Ui.await("reload by pull", () -> Ui.count("/app/recipe/myRecipeList.do") == before + 1 && !paid.lv.isHeaderRefreshing());
		screen.sendBroadcast(new Intent(WXPayEntryActivity.PAY_SUCCEED));
		// The broadcast adds one more request, giving before + 2.
		Ui.await("reload on PAY_SUCCEED", () -> Ui.count("/app/recipe/myRecipeList.do") == before + 2);
		assertEquals(Arrays.asList(UNPAID, PAID, FREE), Ui.rows(all.lv));
		recipe("100001").put("orderStatus", "payed"); // paid: the reload has no unpaid order left
		screen.sendBroadcast(new Intent(WXPayEntryActivity.PAY_SUCCEED));
		Ui.await("reload after paying", () -> Ui.rows(paid.lv).size() == 2);
		assertEquals(Arrays.asList(), Ui.rows(unpaid.lv));
		assertEquals(unpaid.lv.getAdapter().getCount(), unpaid.lv.getCount()); // the page was told
		// The status is restored because later tests in the same JVM expect order 100001 to be
		// unpaid.
		recipe("100001").put("orderStatus", "unpay");

		screen.findViewById(R.id.iv_tools_left).performClick();
		assertTrue(screen.isFinishing());
		// The main screen hosts the same pages under the tag "tab_recipe", and its paid page must
		// settle on the single PAID row.
		MyMainActivity main = Ui.launch(MyMainActivity.class);
		main.findViewById(R.id.main_tab_recipe).performClick();
		Ui.await("recipe tab", () -> main.getSupportFragmentManager().findFragmentByTag("tab_recipe") != null
				&& Ui.rows(page(main, "tab_recipe", 3).lv).size() == 1);
		assertEquals(Arrays.asList(PAID), Ui.rows(page(main, "tab_recipe", 3).lv));
	}

	@Test
	public void payPrescriptionWithTheDefaultOrAChosenAddressStaysUnpaid() {
		ListView lv = page(openRecipes(), "my_order", 2).lv;
		// Row 1 of the unpaid page is order 100001, and its right-hand button starts payment.
		row(lv, 1).findViewById(R.id.btn_right).performClick();
		Intent intent = Ui.started(WXPayEntryActivity.class);
		assertTrue(intent.getBooleanExtra("isNeedAdress", false));
		ActivityController<WXPayEntryActivity> controller = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
		WXPayEntryActivity pay = controller.get();
		Ui.await("default address", () -> "收货人：张三".equals(Ui.text(pay, R.id.tv_name)));
		// The default address is loaded by a request that carries isDefault=1.
		assertEquals("1", Ui.backend().lastParams().get("isDefault"));
		assertEquals("返回\n账单支付\n订单号\n100001\n药费\n119.50元\n收货信息（点击选择收货地址）\n收货人：张三\n号码：13800000000\n"
				+ "收货地址：广东省深圳市南山区科技园路1号\n支付方式\n支付宝支付\n微信支付\n确认支付\n", Ui.texts(pay.findViewById(R.id.content)));

		pay.findViewById(R.id.container_user_msg).performClick();
		Intent select = Ui.started(AdressListActicity.class);
		assertTrue(select.getBooleanExtra("isSelect", false));
		// The chosen address comes back from the address list as result code 100, which
		// receiveResult then hands to the pay screen.
		Intent chosen = makeDefault(select, "2");
		shadowOf(pay).receiveResult(select, 100, chosen);
		assertEquals("收货人：李四", Ui.text(pay, R.id.tv_name));
		assertEquals("收货地址：广东省广州市天河区体育西路2号", Ui.text(pay, R.id.tv_adress));

		Ui.click(pay, R.id.btn_pay);
		Ui.awaitToast("支付失败");
		assertEquals("/app/alipay/getDrugPrepayInfo.do", Ui.backend().lastPath());
		// The selected address is sent as province, city, district and street joined by commas.
		assertEquals("广东省,广州市,天河区,体育西路2号", Ui.backend().lastParams().get("addr"));
		assertEquals("李四", Ui.backend().lastParams().get("recipient"));

		((RadioGroup) pay.findViewById(R.id.rg_pay)).check(R.id.rb_wexinpay);
		Ui.click(pay, R.id.btn_pay);
		// Paying by WeChat starts WXPayEntryActivity again, so newIntent delivers that intent to
		// the pay screen that is already open.
		controller.newIntent(Ui.started(WXPayEntryActivity.class));
		Ui.awaitToast("用户取消支付");
		assertEquals("/app/getWxPrepayInfo.do", Ui.backend().lastPath());
		assertEquals("unpay", recipe("100001").getString("orderStatus"));
		// Address 1 is made the default again, for the other tests that share the backend.
		makeDefault(select, "1");
	}

	@Test
	public void detailsOfPaidAndFreePrescriptions() {
		ListView lv = page(openRecipes(), "my_order", 1).lv;
		// Position 2 is the PAID row.
		lv.performItemClick(row(lv, 2), 2, 1);
		OrderDetailsActivity paid = Ui.follow(OrderDetailsActivity.class);
		Ui.await("doctor", () -> "张明华".equals(Ui.text(paid, R.id.tv_docName)));
		// The age is worked out from the birth date as of today, so the expected text stays right
		// as years pass.
		String age = String.valueOf(Period.between(LocalDate.of(1980, 5, 7), LocalDate.now()).getYears());
		assertEquals("张三\n男\n" + age + "\n13800000000\n医生：\n张明华\n药品处方\n",
				Ui.texts((View) paid.findViewById(R.id.tv_phone).getParent()));
		assertEquals("脾胃虚弱证 5 47.5 47.50元", Ui.text(paid, R.id.cn_type) + " " + Ui.text(paid, R.id.tv_drugcount) + " "
				+ Ui.text(paid, R.id.cn_fee) + " " + Ui.text(paid, R.id.tv_totalfee));
		assertFalse(((android.widget.CheckBox) paid.findViewById(R.id.cb_isDecoction)).isChecked());
		// A paid order shows the lv_cn drug list and hides ll_en, while the free order below does
		// the reverse.
		assertEquals(View.GONE, paid.findViewById(R.id.ll_en).getVisibility());
		assertEquals(Arrays.asList("柴胡\n×10\n¥0.35\n", "白芍\n×12\n¥0.40\n", "甘草\n×6\n¥0.20\n后下\n"),
				Ui.rows((ListView) paid.findViewById(R.id.lv_cn)));

		lv.performItemClick(row(lv, 3), 3, 2);
		OrderDetailsActivity free = Ui.follow(OrderDetailsActivity.class);
		Ui.await("doctor", () -> "陈志强".equals(Ui.text(free, R.id.tv_docName)));
		assertEquals("处方服务", Ui.text(free, R.id.tv_recCate));
		assertEquals(View.GONE, free.findViewById(R.id.ll_cn).getVisibility());
		assertEquals("术后调理", Ui.text(free, R.id.en_type));
		// The fee shows as "0.0", unformatted, while the total elsewhere uses two decimals.
		assertEquals("0.0", Ui.text(free, R.id.en_fee));
		assertEquals(Arrays.asList("维生素C片\n×1\n¥0.00\n瓶\n"), Ui.rows((ListView) free.findViewById(R.id.lv_en)));
	}

	@Test
	public void deliveryTrackingOpensFromAPaidOrderByLongPress() {
		ListView lv = page(openRecipes(), "my_order", 3).lv;
		// The long-click listener is called directly on row 1 of the paid page.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 1), 1, 0);
		WuLiuActivity wuliu = Ui.follow(WuLiuActivity.class);
		Ui.await("logistics", () -> "配送方式: 顺丰速运".equals(Ui.text(wuliu, R.id.company_tv)));
		assertEquals("快递单号: SF1020304050", Ui.text(wuliu, R.id.number_tv));
		assertEquals("下单时间2024-04-28 15:02:11", Ui.text(wuliu, R.id.time_tv));
		assertEquals("订单金额47.50", Ui.text(wuliu, R.id.tv_price));
		assertEquals(View.VISIBLE, wuliu.findViewById(R.id.line).getVisibility());
		List<String> steps = Ui.rows((ListView) wuliu.findViewById(R.id.lv));
		assertEquals(5, steps.size());
		assertEquals("●\n【深圳市】已签收，签收人：本人\n2024-04-30 11:05:00\n", steps.get(0));
		// The tracking request sends the courier number as orderId.
		assertEquals("SF1020304050", Ui.backend().lastParams().get("orderId"));
	}

	@Test
	public void onlyPaidOrFreeRowsOpen() {
		ListView lv = page(openRecipes(), "my_order", 1).lv;
		// A baseline count, so that the check below shows no detail request was made.
		int details = Ui.count("/app/recipe/getDraftDrugDetail.do");
		lv.performItemClick(row(lv, 1), 1, 0);
		// The listener returns false both for the unpaid row and for the free row at position 3.
		assertFalse(lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 1), 1, 0));
		assertFalse(lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 3), 3, 2));
		// No screen was started by the click or by either long click.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(details, Ui.count("/app/recipe/getDraftDrugDetail.do"));
	}

	private static MyRecipeActivity openRecipes() {
		MyMainActivity main = Ui.loginDemo();
		Ui.await("home", () -> main.findViewById(R.id.ll_myDiagose) != null);
		Ui.click(main, R.id.ll_myDiagose);
		MyRecipeActivity screen = Ui.follow(MyRecipeActivity.class);
		// Waits until all three demo prescriptions are on the all page, so callers can read rows
		// right away.
		Ui.await("prescriptions", () -> Ui.rows(page(screen, "my_order", 1).lv).size() == 3);
		return screen;
	}

	/** choose an address in the select-mode address list ("设为默认"); returns the result it gives back */
	private static Intent makeDefault(Intent select, String addrId) {
		// Opens the address list with the caller's intent, so it runs in select mode.
		AdressListActicity list = Ui.launch(AdressListActicity.class, select);
		ListView lv = (ListView) list.findViewById(R.id.lv);
		Ui.await("addresses", () -> lv.getAdapter().getCount() == 2);
		// The bound of 2 matches the two demo addresses awaited just above; the matching row's
		// set-default view is clicked.
		for (int i = 0; i < 2; i++) {
			if (addrId.equals(((Adress) lv.getAdapter().getItem(i)).addrId)) {
				lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_address_set_default).performClick();
			}
		}
		// In select mode the list finishes itself, with result code 100 and the chosen address in
		// its result intent.
		Ui.await("address chosen", list::isFinishing);
		assertEquals(100, shadowOf(list).getResultCode());
		return shadowOf(list).getResultIntent();
	}

	private static OrderListFragment page(FragmentActivity screen, String tag, int type) {
		// Pages are child fragments of the host fragment with the given tag, and each one is told
		// apart by its "type" argument.
		Fragment host = screen.getSupportFragmentManager().findFragmentByTag(tag);
		for (Fragment f : host.getChildFragmentManager().getFragments()) {
			if (f.getArguments().getInt("type") == type) {
				return (OrderListFragment) f;
			}
		}
		// Fails the test, rather than returning null, when no page has that type.
		throw new AssertionError("no page " + type);
	}

	private static View row(ListView lv, int position) {
		// A fresh view with no convertView, so nothing is carried over from an earlier row.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static JSONObject recipe(String orderId) {
		// Reads the backend's live record for the demo user, so a put on the returned object
		// changes what later list requests return; null when no order matches.
		for (Object o : Ui.backend().user(Backend.DEMO_PHONE).getJSONArray("recipes")) {
			if (orderId.equals(((JSONObject) o).getString("orderId"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}
}
