package com.evvevia.nwebview;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Test pictures, taps on labelled views and waits for worker threads. */
public class TestUtil {
	/** A JPEG file whose left half is red and right half blue. */
	public static String jpeg(File dir, String name, int w, int h) throws Exception {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				bm.setPixel(x, y, x < w / 2 ? Color.RED : Color.BLUE);
		dir.mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return f.getAbsolutePath();
	}

	/** Clicks the nearest clickable view around the TextView showing text. */
	public static void clickText(View root, String text) {
		View v = find(root, text);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	/** The TextView showing text under v, or null. */
	public static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Runs the main looper until the condition holds (worker threads post to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
