package com.belnelia.docstudiopatient;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the backend stand-in, launches the launcher screen in
 * Robolectric and prints each screen it reaches with its texts, saving a PNG of each under
 * target/screens. Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() {
		run();
	}

	/** Returns the login screen that the welcome screen leads to. */
	public static MyLoginActivity run() {
		Ui.backend();
		MyWelcomeActivity welcome = Ui.launch(MyWelcomeActivity.class);
		show(welcome);
		MyLoginActivity login = Ui.follow(MyLoginActivity.class);
		show(login);
		return login;
	}

	static void show(Activity screen) {
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		System.out.print(Ui.texts(root));
		try {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("(picture: " + file + ")");
		} catch (Exception | LinkageError e) {
			System.out.println("(no picture: " + e + ")");
		}
	}
}
