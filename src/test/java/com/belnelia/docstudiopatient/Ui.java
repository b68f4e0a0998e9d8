package com.belnelia.docstudiopatient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Test helper: drives the app's screens under Robolectric against the backend stand-in. */
public final class Ui {
	private static Backend backend;

	private Ui() {
	}

	/** The backend stand-in, started once per JVM on the port that http.proxyPort names. */
	public static synchronized Backend backend() {
		if (backend == null) {
			backend = Backend.start(Integer.getInteger("http.proxyPort", 18765));
		}
		return backend;
	}

	/** Runs the step with the backend out of reach: the proxy setting names a port where nothing listens. */
	public static void unreachable(Runnable step) {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			step.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Runs the main looper, letting the clock move on, until the condition holds (10 s bound). */
	public static void await(String what, BooleanSupplier condition) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			main.idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			main.idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static <T extends Activity> T launch(Class<T> screen) {
		return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Waits until the app starts the given screen, and returns the intent it used. */
	public static Intent started(Class<? extends Activity> screen) {
		final Intent[] found = new Intent[1];
		await(screen.getSimpleName() + " to start", () -> {
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Waits until the app starts the given screen, then brings that screen up as the system would. */
	public static <T extends Activity> T follow(Class<T> screen) {
		return launch(screen, started(screen));
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void awaitToast(String text) {
		await("toast " + text, () -> text.equals(toast()));
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Clicks the view; toasts shown before the click are forgotten, so awaitToast waits for a new one. */
	public static void click(Activity screen, int id) {
		ShadowToast.reset();
		screen.findViewById(id).performClick();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Every text that the screen shows, one per line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The texts of every data row of a list (header and footer rows left out). */
	public static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> rows = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** How many requests the backend has had for the path. */
	public static int count(String path) {
		int n = 0;
		for (String request : backend().requests()) {
			n += request.contains(" " + path + " ") ? 1 : 0;
		}
		return n;
	}

	/** Logs the demo patient in through the login screen and returns the main screen it opens. */
	public static MyMainActivity loginDemo() {
		backend();
		MyLoginActivity login = launch(MyLoginActivity.class);
		type(login, R.id.et_userphone, Backend.DEMO_PHONE);
		type(login, R.id.et_password, Backend.DEMO_PASSWORD);
		click(login, R.id.btn_login);
		return follow(MyMainActivity.class);
	}
}
