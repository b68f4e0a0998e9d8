/*
 * Robolectric tests of the patient profile screen: filling it in after registering, uploading head
 * and record pictures, showing and changing a saved profile from the settings page, and rejected
 * ID numbers and cancelled choices. register leaves each test on UserinfoActivity. Text rows are
 * edited through EditInfoActicity, built here from the Intent the profile recorded, whose result
 * is handed back with receiveResult; choice rows use the latest AlertDialog. Picture picks are
 * answered through the Gallery provider registered in setUp, which maps a content Uri's row id to
 * a real PNG written by image. Saves are checked against both the backend's stored profile and the
 * app's cached "userInfo" config.
 */
package com.belnelia.docstudiopatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.belnelia.docstudiopatient.utils.MyDataUtil;
import com.belnelia.docstudiopatient.utils.SelectImgUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Complete, view and change the profile, record images, the settings page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are decoded for real, as the start command runs
public class ProfileJobsTest {
	/**
	 * FILE is a regular expression for an uploaded picture's stored path: two runs of digits and a
	 * .jpg name.
	 */
	private static final String PWD = "pw0404", ID_CARD = "11010519491231002X", FILE = "/upload/patient/\\d+/\\d+\\.jpg";
	private Backend backend;

	@Before
	public void setUp() {
		backend = Ui.backend();
		Robolectric.buildContentProvider(Gallery.class).create("media");
	}

	@Test
	public void completeProfileAfterRegistering() {
		UserinfoActivity info = register("17704040001");
		assertEquals("保存", Ui.text(info, R.id.iv_tools_right));
		assertEquals("请输入姓名:", edit(info, R.id.container_name, "王小明测试用户的名字很长", true));
		assertEquals("王小明测试用户的名字", Ui.text(info, R.id.tv_name)); // kept to 10 characters
		assertEquals("请输入身份证号码:", edit(info, R.id.container_card, ID_CARD, true));
		edit(info, R.id.container_adress, "北京市朝阳区", true);
		edit(info, R.id.container_link, "010-1234", true);
		edit(info, R.id.container_allergy, "青霉素", true);
		edit(info, R.id.container_illness, "高血压", true);
		edit(info, R.id.container_family, "无", true);
		// choose clicks the item at that index in the row's dialog; item 0 here shows as 男 and is
		// stored as M.
		choose(info, R.id.container_sex, 0);
		choose(info, R.id.container_marriage, 0);
		choose(info, R.id.container_fetation, 1);
		Ui.click(info, R.id.container_birthdate);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 4 is May, shown below as 1990-5-20 without zero
		// padding.
		date.updateDate(1990, 4, 20);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the chosen date reach the screen before its text is read.
		idle();
		String shown = Ui.texts(info.getWindow().getDecorView());
		for (String s : new String[] {"男", "1990-5-20", ID_CARD, "北京市朝阳区", "010-1234", "已婚", "否", "青霉素", "高血压", "无"})
			assertTrue(s + " in " + shown, shown.contains(s));

		// Inside Ui.unreachable the save must show the network toast instead of finishing.
		Ui.unreachable(() -> {
			Ui.click(info, R.id.iv_tools_right);
			Ui.awaitToast("您的当前网络不稳定，请重新获取");
		});
		assertFalse("a failed save keeps the entered profile", info.isFinishing());
		Ui.click(info, R.id.iv_tools_right);
		// A successful save opens the login screen and finishes the profile; the toast is awaited
		// after.
		Ui.follow(MyLoginActivity.class);
		assertTrue(info.isFinishing());
		Ui.awaitToast("保存成功");
		// The choices are stored as gender M, maritalStatus Y, and isPregnant 2 for choice item 1.
		assertEquals("[王小明测试用户的名字, M, Y, 2, 1990-5-20, " + ID_CARD + ", 010-1234, 无]", fields(backend.user("17704040001"),
				"userName", "gender", "maritalStatus", "isPregnant", "birthdate", "idCard", "mobilePhone", "familyHistory"));
		JSONObject cached = JSONObject.parseObject(MyDataUtil.getConfig(info, "userInfo"));
		// Age is in whole years from the birth date to today, and the cached profile must hold the
		// same value.
		int age = Period.between(LocalDate.of(1990, 5, 20), LocalDate.now()).getYears();
		assertEquals(age, cached.getIntValue("age"));
		assertEquals("北京市朝阳区", cached.getString("address"));
		// getAGE and getSEX read the cache, sex as its display text.
		assertEquals(age + " 男", MyDataUtil.getAGE(info) + " " + MyDataUtil.getSEX(info));
	}

	@Test
	public void headAndRecordImagesAreUploadedThenSaved() {
		UserinfoActivity info = register("17704040002");
		Ui.click(info, R.id.head);
		// pick answers the dialog with a 40x30 image; a head drawable 40 wide proves it was
		// decoded and shown.
		pick(info, image("head.png"));
		assertEquals(40, headWidth(info));
		GridView grid = (GridView) info.findViewById(R.id.grid_userimage);
		for (int i = 0; i < 3; i++) {
			// While fewer than three pictures exist the last cell is the add cell.
			tapCell(grid, grid.getAdapter().getCount() - 1); // the add cell
			pick(info, image("record" + i + ".png"));
		}
		// With three pictures the grid drops the add cell, so the count is 3.
		assertEquals("three pictures, no add cell", 3, grid.getAdapter().getCount());
		// Removing one brings the add cell back: two pictures plus it is still 3.
		removeCell(grid, 2, AlertDialog.BUTTON_POSITIVE);
		assertEquals("two pictures and the add cell", 3, grid.getAdapter().getCount());
		ImageView cell = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_image);
		// The cell loads its bitmap asynchronously, so its width is awaited.
		Ui.await("record picture in its cell", () -> cell.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() == 40);

		// a local picture opens from disk and a tap closes it
		tapCell(grid, 0);
		MyImageDisplayer shown = Ui.follow(MyImageDisplayer.class);
		ImageView pv = (ImageView) shown.findViewById(R.id.pv);
		Ui.await("picture from disk", () -> pv.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pv.getDrawable()).getBitmap().getWidth() == 40);
		photoTap(shown);
		assertTrue(shown.isFinishing());

		// Requests are counted before saving so only those this save sent are examined.
		int before = backend.requests().size();
		Ui.click(info, R.id.iv_tools_right);
		Ui.follow(MyLoginActivity.class);
		List<String> sent = backend.requests().subList(before, backend.requests().size());
		// Each upload is logged as the upload path, an empty parameter map and its files, each
		// file name a newline then digits and .jpg.
		String jpg = "\n\\d+\\.jpg", upload = "POST " + Backend.UPLOAD_PATH + " \\{} files=\\[picture0" + jpg;
		// Expected order: one upload carrying one picture, one carrying two, then the
		// completePaintReg save, joined with "|".
		assertTrue(sent.toString(), String.join("|", sent).matches(upload + "]\\|" + upload + ", picture1" + jpg + "]\\|POST /app/user/completePaintReg.do .*"));
		JSONObject profile = backend.user("17704040002").getJSONObject("profile");
		assertTrue(profile.getString("portait"), profile.getString("portait").matches(FILE));
		// Two record paths are stored comma-joined.
		assertTrue(profile.getString("medicalRecordPath"), profile.getString("medicalRecordPath").matches(FILE + "," + FILE));
		Ui.awaitToast("保存成功");
		// The cached key is medicalRecordpath, differing in case from the profile's
		// medicalRecordPath.
		assertEquals(profile.getString("medicalRecordPath"),
				JSONObject.parseObject(MyDataUtil.getConfig(info, "userInfo")).getString("medicalRecordpath"));
	}

	@Test
	public void settingsPageThenViewAndChangeProfile() {
		String phone = "17704040003";
		UserinfoActivity first = register(phone);
		Ui.click(first, R.id.head);
		pick(first, image("h.png"));
		// With no record pictures yet, cell 0 is the add cell.
		tapCell((GridView) first.findViewById(R.id.grid_userimage), 0);
		pick(first, image("r.png"));
		Ui.click(first, R.id.iv_tools_right);
		Ui.awaitToast("保存成功");
		JSONObject profile = backend.user(phone).getJSONObject("profile");
		String portrait = profile.getString("portait"), stored = profile.getString("medicalRecordPath");

		// the settings page shows the cached profile, a placeholder for a missing name
		ActivityController<MyMainActivity> main = loginToSettings(phone);
		// No name was entered, so a placeholder is shown before the phone.
		assertEquals("未知名患者 " + phone, Ui.text(main.get(), R.id.name_tv) + " " + Ui.text(main.get(), R.id.ph_tv));
		// The portrait is fetched by a GET on its stored path.
		Ui.await("portrait fetched", () -> backend.requests().contains("GET " + portrait));

		// the profile row opens the profile, read-only until 修改
		Ui.click(main.get(), R.id.message);
		UserinfoActivity info = Ui.follow(UserinfoActivity.class);
		// A profile opened from settings starts read-only, its right button reading 修改.
		assertEquals("修改 女 否", Ui.text(info, R.id.iv_tools_right) + " " + Ui.text(info, R.id.tv_sex) + " " + Ui.text(info, R.id.tv_fetation));
		tap(info, R.id.container_name);
		// A real touch is used because the row's parent may withhold it; no editor Intent means
		// the row ignored it.
		assertNull("not clickable before 修改", request(info, EditInfoActicity.class.getName()));

		// a stored record image opens from the /resource path
		tapCell((GridView) info.findViewById(R.id.grid_userimage), 0);
		MyImageDisplayer shown = Ui.follow(MyImageDisplayer.class);
		Ui.await("stored picture fetched", () -> backend.requests().contains("GET " + stored)
				&& ((ImageView) shown.findViewById(R.id.pv)).getDrawable() instanceof BitmapDrawable);
		photoTap(shown);
		assertTrue(shown.isFinishing());

		// Clicking 修改 switches to edit mode and the button reads 保存.
		Ui.click(info, R.id.iv_tools_right);
		assertEquals("保存", Ui.text(info, R.id.iv_tools_right));
		tap(info, R.id.container_name);
		// Row 0 because the tap above already opened the editor.
		edit(info, 0, "李四", true);
		choose(info, R.id.container_sex, 0);
		Ui.click(info, R.id.iv_tools_right);
		Ui.awaitToast("保存成功");
		assertTrue(info.isFinishing());
		// Unchanged pictures keep their stored paths while name and gender change.
		assertEquals("[李四, M, " + stored + ", " + portrait + "]",
				fields(backend.user(phone), "userName", "gender", "medicalRecordPath", "portait"));
		// Pausing and resuming makes the settings page reread the cached name.
		main.pause().resume();
		assertEquals("李四", Ui.text(main.get(), R.id.name_tv));

		// with no cached profile (a start with a stored token) the page fetches it
		MyDataUtil.setConfig(main.get(), "userInfo", "");
		// With the cache emptied, resuming must fetch the profile with getPaintDetail using the
		// patient's memId.
		int before = backend.requests().size();
		main.pause().resume();
		Ui.await("profile fetched", () -> !MyDataUtil.getConfig(main.get(), "userInfo").isEmpty());
		String memId = backend.user(phone).getString("memId");
		assertTrue(backend.requests().subList(before, backend.requests().size()).stream()
				.anyMatch(r -> r.startsWith("POST /app/doctor/getPaintDetail.do {memId=" + memId + ",")));
	}

	@Test
	public void idCardCheckAndCancelledChoicesChangeNothing() {
		UserinfoActivity info = Ui.launch(UserinfoActivity.class);
		// Each number is rejected with its own toast: wrong length, month 13 in the birth date,
		// and a check digit differing from ID_CARD only in its last character.
		String[][] cases = {{"12345", "身份证号码应为15位或18位"}, {"110105194913310021", "身份证号码中的出生日期无效"},
				{"110105194912310021", "身份证号码校验位错误"}};
		for (String[] c : cases) {
			edit(info, R.id.container_card, c[0], false);
			assertEquals(c[1], Ui.toast());
		}
		// Rejected numbers leave the card text empty.
		assertEquals("", Ui.text(info, R.id.tv_card));
		int before = headWidth(info);
		Ui.click(info, R.id.head);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// A cancelled pick with no data must leave the head image unchanged.
		shadowOf(info).receiveResult(request(info, Intent.ACTION_PICK), Activity.RESULT_CANCELED, null);
		assertEquals(before, headWidth(info));
		GridView grid = (GridView) info.findViewById(R.id.grid_userimage);
		tapCell(grid, 0);
		pick(info, image("x.png"));
		// The negative button keeps the picture: one picture plus the add cell is 2.
		removeCell(grid, 0, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("picture kept", 2, grid.getAdapter().getCount());
	}

	// ---------------------------------------------------------------- helpers

	/** registers a fresh patient through MyRegisterActivity and returns the profile screen it opens */
	private UserinfoActivity register(String phone) {
		MyRegisterActivity reg = Ui.launch(MyRegisterActivity.class);
		Ui.type(reg, R.id.et_userphone, phone);
		Ui.click(reg, R.id.btn_getcode);
		// The code is awaited in the backend rather than through a toast.
		Ui.await("sms code", () -> backend.smsCode(phone) != null);
		Ui.type(reg, R.id.et_checkcode, backend.smsCode(phone));
		Ui.type(reg, R.id.et_password, PWD);
		Ui.type(reg, R.id.et_repassword, PWD);
		Ui.click(reg, R.id.btn_register);
		return Ui.follow(UserinfoActivity.class);
	}

	private static ActivityController<MyMainActivity> loginToSettings(String phone) {
		MyLoginActivity login = Ui.launch(MyLoginActivity.class);
		Ui.type(login, R.id.et_userphone, phone);
		Ui.type(login, R.id.et_password, PWD);
		Ui.click(login, R.id.btn_login);
		// main is built from the Intent the login recorded, since Robolectric does not launch
		// started activities itself.
		ActivityController<MyMainActivity> main = Robolectric.buildActivity(MyMainActivity.class, Ui.started(MyMainActivity.class)).setup();
		Ui.await("profile cached", () -> !MyDataUtil.getConfig(main.get(), "userInfo").isEmpty());
		Ui.click(main.get(), R.id.main_tab_mine);
		idle();
		return main;
	}

	/** clicks a row (0: one already tapped), fills in its editor and saves; returns the editor's prompt */
	private static String edit(UserinfoActivity info, int row, String value, boolean accepted) {
		// Row 0 means the caller has already opened the editor.
		if (row != 0) Ui.click(info, row);
		Intent req = request(info, EditInfoActicity.class.getName());
		assertNotNull("editor opened", req);
		// The editor is built from the recorded Intent so it gets the extras the profile sent.
		EditInfoActicity editor = Robolectric.buildActivity(EditInfoActicity.class, req).setup().get();
		Ui.type(editor, R.id.et_msg, value);
		Ui.click(editor, R.id.iv_tools_right);
		// An accepted value finishes the editor; a rejected one keeps it open.
		assertEquals(accepted, editor.isFinishing());
		// The editor's result code and Intent are delivered back to the profile as its activity
		// result.
		if (accepted) shadowOf(info).receiveResult(req, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		return Ui.text(editor, R.id.tv_text);
	}

	/** the newest request for a result naming that screen or action, or null */
	private static Intent request(Activity screen, String name) {
		Intent found = null;
		ShadowActivity.IntentForResult next;
		// Every queued start-for-result is drained and the last match kept, so a second call for
		// the same screen returns null.
		while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null)
			if (name.equals(next.intent.getComponent() != null ? next.intent.getComponent().getClassName() : next.intent.getAction()))
				found = next.intent;
		return found;
	}

	private static String fields(JSONObject user, String... keys) {
		List<String> out = new ArrayList<>();
		for (String k : keys) out.add(user.getJSONObject("profile").getString(k));
		return out.toString();
	}

	private static void idle() {
		// Runs every task now due on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int headWidth(Activity screen) {
		Drawable d = ((ImageView) screen.findViewById(R.id.head_iv)).getDrawable();
		// -1 when the head shows no bitmap, so a missing image never matches a width.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	private static void removeCell(GridView grid, int position, int button) {
		// The long-click listener is called directly with no view; only the position selects the
		// picture.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除当前病历图？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(button).performClick();
		// Lets the grid refresh after the dialog's answer.
		idle();
	}

	private static void choose(Activity screen, int row, int item) {
		Ui.click(screen, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void tapCell(GridView grid, int position) {
		// A fresh cell view is built and passed as the clicked view.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** a real touch in the middle of a row, which ChildClickableLinearLayout may keep from it */
	private static void tap(Activity screen, int id) {
		View root = screen.getWindow().getDecorView(), target = screen.findViewById(id);
		// Measuring and laying out at a fixed 480 by 2000 gives views real sizes and positions;
		// without it widths are zero and the touch lands at the origin.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 2000);
		int[] at = new int[2];
		target.getLocationInWindow(at);
		float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
		// A down at time 0 and an up at 50 ms on the same point form a single tap.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** PhotoView takes a touch as a tap once the double-tap time has passed */
	private static void photoTap(MyImageDisplayer shown) {
		tap(shown, R.id.pv);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** answers the picker as the gallery does: a content Uri whose row holds the image file's path */
	private static void pick(Activity screen, File file) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 选择本地图片
		Intent req = request(screen, Intent.ACTION_PICK);
		assertNotNull("picker opened", req);
		// A picture's index in paths becomes its Uri row id, e.g. the first one added is
		// .../media/0.
		Gallery.paths.add(file.getAbsolutePath());
		Uri uri = Uri.parse("content://media/external/images/media/" + (Gallery.paths.size() - 1));
		shadowOf(screen).receiveResult(req, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** a real 40x30 PNG in the app's cache folder */
	private static File image(String name) {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// 40x30 is the size the head and cell width checks rely on.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		// The PNG is written with the app's own saving utility, which must report success.
		assertTrue(SelectImgUtil.saveBitmapToFile(b, f.getPath()));
		return f;
	}

	/** the gallery's media provider: row id -> image file path (column _data, after the file's name) */
	public static class Gallery extends ContentProvider {
		/**
		 * Static and never cleared, so ids keep counting across tests in one run; row id n is
		 * always the nth path added.
		 */
		static final List<String> paths = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] {"_id", "_display_name", "_data"});
			// The row id comes from the last path segment; an id not yet added throws
			// IndexOutOfBoundsException.
			int id = Integer.parseInt(uri.getLastPathSegment());
			// One row is returned whatever projection, selection or sort is asked for.
			c.addRow(new Object[] {id, new File(paths.get(id)).getName(), paths.get(id)});
			return c;
		}

		/**
		 * Only query is used; the remaining operations change nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
