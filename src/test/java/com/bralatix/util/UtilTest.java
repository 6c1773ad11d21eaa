/*
 * Tests two Util helpers: openIntentURL parses an intent URL that ends with "end" and no trailing
 * semicolon and, with no app handling it, starts the market details page for its package;
 * getRootView returns the topmost view of a hierarchy not attached to any window.
 */
package com.bralatix.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilTest {
	@Test
	public void intentUrlWithoutTrailingSemicolonOpensStore() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(Util.openIntentURL(app, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
		assertEquals("market://details?id=com.example.scanner", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void rootViewOfDetachedHierarchyIsItsTop() {
		FrameLayout top = new FrameLayout(RuntimeEnvironment.getApplication());
		LinearLayout row = new LinearLayout(top.getContext());
		View title = new View(top.getContext());
		top.addView(row);
		row.addView(title);
		// title's parent chain ends at top, which has no parent.
		assertSame(top, Util.getRootView(title));
	}
}
