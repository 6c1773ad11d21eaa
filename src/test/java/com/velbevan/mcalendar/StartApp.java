/*
 * Runs the app's start as a test: it builds MainActivity with native graphics and runs three
 * seconds of main-looper time. It then draws the window's decor view into a bitmap and writes it
 * as a PNG. Finally it prints the file's path and the text of every visible TextView. The static
 * block sets the ad and counter servers to loopback unless they were given on the command line.
 */
package com.velbevan.mcalendar;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README "Start"): MainApp, then MainActivity, a screenshot of the window and the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	static {
		// servers that can't be had: loopback unless given (-Dezadsystem.server=..., see the stand-in ad server)
		System.setProperty("live.counter.host", System.getProperty("live.counter.host", "127.0.0.1"));
		// A loopback default makes the ad request fail locally rather than go out to a network.
		System.setProperty("ezadsystem.server", System.getProperty("ezadsystem.server", "http://127.0.0.1:9/api/api_ezad.html"));
	}

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Three seconds of looper time lets delayed startup posts run before the capture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor's laid-out size; setup() has run layout, and a zero width or
		// height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The "screenshot" property overrides the path; the default is relative to the working
		// directory, and its folder must already exist.
		File file = new File(System.getProperty("screenshot", "target/start.png"));
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		System.out.println("Screenshot: " + file.getAbsolutePath());
		printTexts(decor);
	}

	/**
	 * Walks the tree depth first; a view that is not shown, or that has no visible rectangle on
	 * screen, is skipped together with all its children.
	 */
	private static void printTexts(View view) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
