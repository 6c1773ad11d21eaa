/*
 * Robolectric test of ImageFilterListView through its package-visible fields. It waits for the 18
 * filter cells built from a picture, checks that a click reports the index to the listener and
 * shows the stroke only on that cell, and that a cell reused for another position keeps that
 * position's ready thumbnail when the earlier filtering finishes.
 */
package com.evvevia.nwebview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvevia.nwebview.R;
import com.evvevia.nwebview.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterListViewTest {
	@Test
	public void showsFiltersAndClickSelectsOne() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ImageFilterListView view = new ImageFilterListView(activity);
		activity.setContentView(view);
		// -1 until the listener reports a selection.
		final int[] selected = { -1 };
		view.setOnItemSelectListener(new ImageFilterListView.OnItemSelectListener() {
			public void onItemSelect(int index) {
				selected[0] = index;
			}
		});

		// Thumbnails are made off the main thread, so the row is awaited until it holds 18 cells.
		view.setImagePath(TestUtil.jpeg(activity.getFilesDir(), "a.jpg", 200, 150), 0);
		final ViewGroup row = (ViewGroup) view._listView.getChildAt(0);
		TestUtil.waitFor(() -> row.getChildCount() == 18);
		// The label on the last of the 18 cells, index 17.
		assertEquals("그레이", ((TextView) row.getChildAt(17).findViewById(R.id.textView)).getText().toString());

		row.getChildAt(3).performClick();
		TestUtil.waitFor(() -> selected[0] == 3);
		assertEquals(View.VISIBLE, row.getChildAt(3).findViewById(R.id.viewStroke).getVisibility());
		// The stroke marks only the chosen cell; cell 0 loses it.
		assertEquals(View.GONE, row.getChildAt(0).findViewById(R.id.viewStroke).getVisibility());

		// a cell still filtering for position 2 is reused for position 7, whose thumbnail is ready
		final ImageFilterListView strip = new ImageFilterListView(activity);
		strip._bmThumb = view._bmThumb;
		Bitmap ready = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		strip._bitmapFilters.put(7, ready);
		View cell = strip._adapter.getView(2, null, row);
		strip._adapter.getView(7, cell, row);
		// Waits until filtering for position 2 has finished; the reused cell must still show
		// position 7's bitmap.
		TestUtil.waitFor(() -> strip._bitmapFilters.get(2) != null);
		assertSame(ready, ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.imageView)).getDrawable()).getBitmap());
	}
}
