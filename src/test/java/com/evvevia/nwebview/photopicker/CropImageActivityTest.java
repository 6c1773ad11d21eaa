/*
 * Robolectric tests for CropImageActivity. open starts it with a PhotoItem under "photo_item" and
 * runs the main looper so the image can load; result checks RESULT_OK and reads the item handed
 * back. One test shows a crop on a rotated photo is returned in the file's own pixels and as
 * fractions of its size, the other that reverting to the whole image empties the crop.
 */
package com.evvevia.nwebview.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;

import com.evvevia.nwebview.R;
import com.evvevia.nwebview.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {
	private CropImageActivity open(PhotoItem item) {
		// The cast selects the Parcelable overload of putExtra.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class).putExtra("photo_item", (android.os.Parcelable) item);
		CropImageActivity a = Robolectric.buildActivity(CropImageActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private PhotoItem result(Activity a) {
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent().getParcelableExtra("photo_item");
	}

	@Test
	public void cropOfRotatedPhotoComesBackInUnrotatedPixels() throws Exception {
		PhotoItem item = new PhotoItem(TestUtil.jpeg(RuntimeEnvironment.getApplication().getFilesDir(), "a.jpg", 400, 300));
		// One rotation shows the 400x300 file as 300x400, yet the crop is given in file pixels.
		item.rotation = 1;
		item.cropRect.set(0, 0, 200, 300); // the red half

		CropImageActivity a = open(item);
		TestUtil.clickText(a.getWindow().getDecorView(), a.getString(android.R.string.ok));

		Rect rc = result(a).cropRect;
		// Allows 2 pixels either way for rounding through the rotated on-screen coordinates.
		assertTrue(rc.toString(), Math.abs(rc.left) <= 2 && Math.abs(rc.top) <= 2 && Math.abs(rc.right - 200) <= 2 && Math.abs(rc.bottom - 300) <= 2);
		RectF ratio = result(a).cropRectRatio;
		// 200 of 400 pixels wide gives 0.5; 300 of 300 high gives 1.
		assertEquals(0.5f, ratio.right, 0.01f);
		assertEquals(1f, ratio.bottom, 0.01f);
	}

	@Test
	public void revertToWholeImageClearsTheCrop() throws Exception {
		PhotoItem item = new PhotoItem(TestUtil.jpeg(RuntimeEnvironment.getApplication().getFilesDir(), "a.jpg", 400, 300));
		item.cropRect.set(0, 0, 200, 300);

		CropImageActivity a = open(item);
		TestUtil.clickText(a.getWindow().getDecorView(), a.getString(R.string.nwebview_crop_image_revert));
		TestUtil.clickText(a.getWindow().getDecorView(), a.getString(android.R.string.ok));

		assertTrue(result(a).cropRect.isEmpty());
	}
}
