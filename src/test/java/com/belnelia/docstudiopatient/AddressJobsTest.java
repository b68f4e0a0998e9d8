/*
 * Robolectric tests for the address screens: the list, the edit screen with its region picker,
 * long-press delete, making an address the default, and choosing an address on the pay screen.
 * Most tests first register a new patient so the Backend holds a user with no addresses, and some
 * then call seed() to add two through the app's own HttpClient request. Results are checked from
 * two sides: the texts a list row renders, read with row(), and the addresses the Backend stores
 * for the phone. Activity results are handed between screens by hand with receiveResult, so a list
 * reloads only where the test does that.
 */
package com.belnelia.docstudiopatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.httpevent.Http_editAddress_Event;
import com.belnelia.docstudiopatient.utils.MyDataUtil;
import com.belnelia.docstudiopatient.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The address jobs (list, add, edit, delete, default and choose for payment). */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {
	/**
	 * Intent of the last edit screen opened by edit(). reload() passes it back, so edit must run
	 * before reload for the list to get its result on the right request.
	 */
	private Intent editIntent;

	/**
	 * The demo user has two addresses. The default comes first and shows [默认], and the other
	 * offers 设为默认; each expected string lists the row's texts, each followed by a newline.
	 */
	@Test
	public void settingsMyAddressListsTheAddressesDefaultFirst() {
		MyMainActivity main = Ui.loginDemo();
		Ui.click(main, R.id.main_tab_mine);
		Ui.await("settings tab", () -> main.findViewById(R.id.btn_myadress) != null);
		Ui.click(main, R.id.btn_myadress);
		AdressListActicity list = Ui.follow(AdressListActicity.class);
		ListView lv = list.findViewById(R.id.lv);
		Ui.await("two rows", () -> lv.getAdapter().getCount() == 2);
		assertEquals("/app/user/myAddressList.do", Ui.backend().lastPath());
		assertEquals("添加", Ui.text(list, R.id.iv_tools_right));
		assertEquals(View.VISIBLE, list.findViewById(R.id.iv_tools_right).getVisibility());
		assertEquals("张三\n13800000000\n[默认]\n广东省深圳市南山区科技园路1号\n", row(lv, 0));
		assertEquals("李四\n13900000099\n设为默认\n广东省广州市天河区体育西路2号\n", row(lv, 1));
	}

	/**
	 * A new patient's first address is stored as the default (isDefault 1), although set-default
	 * was not pressed. The backend keeps region and detail joined by commas, while the row shows
	 * them run together.
	 */
	@Test
	public void addAddressWithRegionChoiceThenListReloads() {
		String phone = register();
		AdressListActicity list = openList();
		ListView lv = list.findViewById(R.id.lv);
		addWangWu(list);
		// requests() entries are matched as strings, so the add is found by its editType
		// parameter.
		assertTrue(Ui.backend().requests().stream().anyMatch(r -> r.contains("editType=add")));
		JSONObject saved = addresses(phone).getJSONObject(0);
		assertEquals("王五 广东省,深圳市,福田区,深南大道100号 1",
				saved.getString("recipient") + " " + saved.getString("addr") + " " + saved.getString("isDefault"));
		Ui.await("the new row", () -> lv.getAdapter().getCount() == 1);
		assertEquals("王五\n13712345678\n[默认]\n广东省深圳市福田区深南大道100号\n", row(lv, 0));
	}

	/**
	 * The edit screen must split the stored comma address into province, city, district and
	 * detail. Saving sends editType upd with that row's addrId and leaves the row non-default.
	 * btn_set_default then makes it the default and clears the old one, and the default row's
	 * button reads 默认地址信息 and cannot be clicked.
	 */
	@Test
	public void editRowSplitsAtCommasSavesAndMakesDefault() {
		String phone = register();
		String[] ids = seed();
		AdressListActicity list = openList();
		ListView lv = list.findViewById(R.id.lv);

		AdressEtActivity et = edit(lv, 1);
		assertTrue(Ui.texts(et.getWindow().getDecorView()).contains(
				"李四\n手机号码\n13900000099\n所在地区\n广东省\n广州市\n天河区\n详细地址\n体育西路2号\n设为默认地址\n"));
		Ui.type(et, R.id.et_adress_detail, "体育东路8号");
		Ui.click(et, R.id.iv_tools_right);
		Ui.awaitToast("保存成功");
		assertEquals("upd", Ui.backend().lastParams().get("editType"));
		assertEquals(ids[1], Ui.backend().lastParams().get("addrId"));
		assertEquals("广东省,广州市,天河区,体育东路8号", addresses(phone).getJSONObject(1).getString("addr"));
		assertEquals("0", addresses(phone).getJSONObject(1).getString("isDefault"));
		reload(list, et);
		assertEquals("李四\n13900000099\n设为默认\n广东省广州市天河区体育东路8号\n", row(lv, 1));

		et = edit(lv, 1);
		Ui.click(et, R.id.btn_set_default);
		Ui.awaitToast("保存成功");
		assertEquals("1", addresses(phone).getJSONObject(1).getString("isDefault"));
		assertEquals("0", addresses(phone).getJSONObject(0).getString("isDefault"));
		reload(list, et);
		// After becoming the default, 李四 is at position 0, so the list puts the default first.
		assertTrue(row(lv, 0).startsWith("李四\n13900000099\n[默认]\n"));

		et = edit(lv, 0);
		Button def = et.findViewById(R.id.btn_set_default);
		assertEquals("默认地址信息", def.getText().toString());
		assertFalse(def.isClickable());
	}

	/**
	 * Calls the long-click listener directly for position 1, the second seeded address. Confirming
	 * sends editType del with its addrId and leaves only 张三.
	 */
	@Test
	public void longPressDeletesAfterConfirmation() {
		String phone = register();
		String[] ids = seed();
		AdressListActicity list = openList();
		ListView lv = list.findViewById(R.id.lv);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除当前地址？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.await("the row to go", () -> lv.getAdapter().getCount() == 1);
		assertEquals("del", Ui.backend().lastParams().get("editType"));
		assertEquals(ids[1], Ui.backend().lastParams().get("addrId"));
		assertEquals(1, addresses(phone).size());
		assertTrue(row(lv, 0).startsWith("张三\n"));
	}

	/**
	 * With isNeedAdress the pay screen shows the default address first. Tapping it opens the list,
	 * where a row's set-default text calls setDefaultAddr.do and finishes the list; the pay screen
	 * then shows 李四 once the result is handed back. The second half starts with no address: paying
	 * is refused, one address is added, and choosing it returns it even though it is already the
	 * default.
	 */
	@Test
	public void payScreenChoosesAnAddressByMakingItDefaultEvenTheOnlyOne() {
		String phone = register();
		String[] ids = seed();
		Intent order = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
				.putExtra("orderId", "100001").putExtra("totalfee", "20.00").putExtra("isNeedAdress", true);
		WXPayEntryActivity pay = Ui.launch(WXPayEntryActivity.class, order);
		Ui.await("the default address", () -> "收货人：张三".equals(Ui.text(pay, R.id.tv_name)));
		Ui.click(pay, R.id.container_user_msg);
		Intent listIntent = Ui.started(AdressListActicity.class);
		AdressListActicity list = Ui.launch(AdressListActicity.class, listIntent);
		ListView lv = list.findViewById(R.id.lv);
		Ui.await("two rows", () -> lv.getAdapter().getCount() == 2);
		// Builds a row with getView and clicks its set-default text directly, instead of tapping
		// the list.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_address_set_default).performClick();
		Ui.awaitToast("设置默认地址成功");
		Ui.await("the list to return", list::isFinishing);
		assertEquals("1", addresses(phone).getJSONObject(1).getString("isDefault"));
		assertTrue(Ui.backend().requests().stream().anyMatch(
				r -> r.contains("/app/user/setDefaultAddr.do") && r.contains("addrId=" + ids[1])));

		// Hands the list's result code and data to the pay screen as the system would, using the
		// intent the pay screen started.
		shadowOf(pay).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("收货人：李四\n号码：13900000099\n收货地址：广东省广州市天河区体育西路2号\n",
				Ui.texts(pay.findViewById(R.id.container_user_msg)));

		// a patient without any address adds one from the pay screen (the default, as the first), then chooses it
		register();
		WXPayEntryActivity empty = Ui.launch(WXPayEntryActivity.class, order);
		// Takes the dialog shown while loading; once it has closed, the address lookup is over
		// with nothing found.
		Dialog loading = ShadowDialog.getLatestDialog();
		Ui.await("no address", () -> !loading.isShowing());
		Ui.click(empty, R.id.btn_pay);
		Ui.awaitToast("收货地址不能为空");
		Ui.click(empty, R.id.container_user_msg);
		Intent selectIntent = Ui.started(AdressListActicity.class);
		AdressListActicity select = Ui.launch(AdressListActicity.class, selectIntent);
		addWangWu(select);
		ListView only = select.findViewById(R.id.lv);
		Ui.await("the one row", () -> only.getAdapter().getCount() == 1);
		// In this list mode the row shows both [默认] and 设为默认, unlike the rows of the settings
		// list.
		assertEquals("王五\n13712345678\n[默认]\n设为默认\n广东省深圳市福田区深南大道100号\n", row(only, 0));
		only.getAdapter().getView(0, null, only).findViewById(R.id.tv_address_set_default).performClick();
		Ui.await("the list to return", select::isFinishing);
		shadowOf(empty).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("收货人：王五\n号码：13712345678\n收货地址：广东省深圳市福田区深南大道100号\n",
				Ui.texts(empty.findViewById(R.id.container_user_msg)));
		Ui.click(empty, R.id.btn_pay);
		// The 支付失败 toast is expected; what is checked is that the prepay request carries the
		// chosen address, recipient and phone.
		Ui.awaitToast("支付失败");
		assertEquals("/app/alipay/getDrugPrepayInfo.do", Ui.backend().lastPath());
		assertEquals("广东省,深圳市,福田区,深南大道100号 王五 13712345678", Ui.backend().lastParams().get("addr") + " "
				+ Ui.backend().lastParams().get("recipient") + " " + Ui.backend().lastParams().get("phone"));
	}

	/**
	 * No patient is registered here, and no failed save or discarded leave may send a request,
	 * which the final count checks. The rules shown are: all fields required, a valid phone, a
	 * name of at most 15 characters (16 fails) and a detail of at most 50 (51 fails). The length
	 * check also runs on the set-default button.
	 */
	@Test
	public void saveRefusesBadInputAndLeavingUnsavedAsks() {
		int before = Ui.backend().requests().size();
		AdressEtActivity et = Ui.launch(AdressEtActivity.class);
		Ui.type(et, R.id.et_name, "王五");
		Ui.type(et, R.id.et_phone, "13712345678");
		Ui.click(et, R.id.iv_tools_right);
		assertEquals("请确认所有信息填写完毕", Ui.toast());
		Ui.type(et, R.id.et_adress_detail, "深南大道100号");
		Ui.type(et, R.id.et_phone, "2371234567");
		Ui.click(et, R.id.iv_tools_right);
		assertEquals("您的手机号码不合法", Ui.toast());
		Ui.type(et, R.id.et_phone, "13712345678");
		Ui.type(et, R.id.et_name, "一二三四五六七八九十一二三四五六");
		Ui.click(et, R.id.iv_tools_right);
		assertEquals("姓名长度最多为15位", Ui.toast());
		Ui.type(et, R.id.et_name, "一二三四五六七八九十一二三四五");
		// Makes a 51-character string by turning 51 NUL chars into a String and replacing each
		// with 路.
		Ui.type(et, R.id.et_adress_detail, new String(new char[51]).replace('\0', '路'));
		Ui.click(et, R.id.btn_set_default);
		assertEquals("地址长度最多为50位", Ui.toast());

		Ui.click(et, R.id.iv_tools_left);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("收货人信息未保存，是否保存？", shadowOf(dialog).getMessage().toString());
		assertFalse(et.isFinishing());
		// The negative answer leaves without saving and closes the screen.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.await("the screen to close", et::isFinishing);
		assertEquals(before, Ui.backend().requests().size());
	}

	/** Adds 王五's address through the list's 添加, the edit screen and the region choice, as a user does. */
	private static void addWangWu(AdressListActicity list) {
		// Picks the region as province, then city, then district. The title changes to 选择城市 after
		// the province, and the picker finishes after the district; its result goes back to the
		// edit screen. The edit screen's result code then goes to the list with no data intent.
		Ui.click(list, R.id.iv_tools_right);
		Intent addIntent = Ui.started(AdressEtActivity.class);
		AdressEtActivity et = Ui.launch(AdressEtActivity.class, addIntent);
		Ui.type(et, R.id.et_name, "王五");
		Ui.type(et, R.id.et_phone, "13712345678");
		Ui.type(et, R.id.et_adress_detail, "深南大道100号");
		Ui.click(et, R.id.address_linear);
		Intent cityIntent = Ui.started(SelectCityActivity.class);
		SelectCityActivity city = Ui.launch(SelectCityActivity.class, cityIntent);
		pick(city, "广东省");
		assertEquals("选择城市", Ui.text(city, R.id.tv_title_center));
		pick(city, "深圳市");
		pick(city, "福田区");
		assertTrue(city.isFinishing());
		shadowOf(et).receiveResult(cityIntent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("所在地区\n广东省\n深圳市\n福田区\n", Ui.texts(et.findViewById(R.id.address_linear)));
		Ui.click(et, R.id.iv_tools_right);
		Ui.awaitToast("保存成功");
		assertTrue(et.isFinishing());
		shadowOf(list).receiveResult(addIntent, shadowOf(et).getResultCode(), null);
	}

	/** Registers a new patient through the register screen; the app then holds its session. */
	private static String register() {
		// Finds the first phone of the form 13610100n, counting n up from 100, that the backend
		// has no user for, so each call gets a new patient even within one test: 13610100100, then
		// 13610100101, and so on.
		Backend backend = Ui.backend();
		int n = 100;
		while (backend.user("13610100" + n) != null) {
			n++;
		}
		String phone = "13610100" + n;
		MyRegisterActivity reg = Ui.launch(MyRegisterActivity.class);
		Ui.type(reg, R.id.et_userphone, phone);
		Ui.click(reg, R.id.btn_getcode);
		// Waits until the backend holds a code for this phone before typing it in.
		Ui.await("sms code", () -> backend.smsCode(phone) != null);
		Ui.type(reg, R.id.et_checkcode, backend.smsCode(phone));
		Ui.type(reg, R.id.et_password, "654321");
		Ui.type(reg, R.id.et_repassword, "654321");
		Ui.click(reg, R.id.btn_register);
		Ui.started(UserinfoActivity.class);
		return phone;
	}

	/** Gives the patient two addresses (the first the default) through the app's own request. */
	private static String[] seed() {
		// The first seeded address is the default and the second is not; the array holds their
		// addrIds in that order.
		return new String[] {add("张三", "13800000000", "广东省,深圳市,南山区,科技园路1号", true),
				add("李四", "13900000099", "广东省,广州市,天河区,体育西路2号", false)};
	}

	/**
	 * Sends the same Http_editAddress_Event the app uses, with the user id from config, and waits
	 * until the handler gets any message. mCode must be 1, and the returned addrId is the
	 * backend's id for the new address.
	 */
	private static String add(String recipient, String phone, String addr, boolean isDefault) {
		Context ctx = RuntimeEnvironment.getApplication();
		Http_editAddress_Event ev = new Http_editAddress_Event(MyDataUtil.getUserID(ctx), addr, phone,
				recipient, "add", isDefault);
		// A one-element array lets the anonymous Handler set the flag that the await lambda reads.
		final boolean[] done = new boolean[1];
		new HttpClient(ctx, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				done[0] = true;
			}
		}, ev).start();
		Ui.await("address " + recipient + " added", () -> done[0]);
		assertEquals(1, ev.mCode);
		return ev.addrId;
	}

	private static JSONArray addresses(String phone) {
		return Ui.backend().user(phone).getJSONArray("addresses");
	}

	/** Opens the address list the way the settings page does, and waits for its first load. */
	private static AdressListActicity openList() {
		// Counts requests before the launch, so awaitLoaded waits for the request this launch
		// causes and not an earlier one.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), AdressListActicity.class)
				.putExtra("isSelect", true).putExtra("from", "set");
		int before = Ui.backend().requests().size();
		AdressListActicity list = Ui.launch(AdressListActicity.class, it);
		awaitLoaded(before);
		return list;
	}

	/**
	 * Clicks the row, which starts the edit screen, and keeps that intent in editIntent for
	 * reload().
	 */
	private AdressEtActivity edit(ListView lv, int position) {
		lv.performItemClick(null, position, position);
		editIntent = Ui.started(AdressEtActivity.class);
		return Ui.launch(AdressEtActivity.class, editIntent);
	}

	/** Hands the edit screen's result back to the list, as the system does, and waits for the reload. */
	private void reload(AdressListActicity list, Activity et) {
		int before = Ui.backend().requests().size();
		shadowOf(list).receiveResult(editIntent, shadowOf(et).getResultCode(), null);
		awaitLoaded(before);
	}

	/** Waits for a list request after the given count and for its loading dialog to close. */
	private static void awaitLoaded(int before) {
		// Both conditions are needed: a closed dialog alone could be an earlier one, and a new
		// request alone does not mean its answer has been shown.
		Ui.await("the list to load", () -> Ui.backend().requests().size() > before
				&& ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Finds the row by its text through the ArrayAdapter, fails if the name is not offered, and
	 * clicks it.
	 */
	@SuppressWarnings("unchecked")
	private static void pick(SelectCityActivity city, String name) {
		ListView lv = city.findViewById(R.id.lv_select_city);
		int i = ((ArrayAdapter<String>) lv.getAdapter()).getPosition(name);
		assertTrue(name + " offered", i >= 0);
		lv.performItemClick(null, i, i);
	}

	/** The texts a row of the list shows. */
	private static String row(ListView lv, int position) {
		// Builds a fresh view for the position with getView and reads its texts, so the check
		// follows the adapter's data rather than what is on screen.
		return Ui.texts(lv.getAdapter().getView(position, null, lv));
	}
}
