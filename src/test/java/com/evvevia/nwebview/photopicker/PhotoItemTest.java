/*
 * Checks that PhotoItem.getUploadFile applies the crop ratio, the rotation and the filter to a
 * 400x300 red-and-blue picture.
 */
package com.evvevia.nwebview.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.evvevia.nwebview.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoItemTest {
	@Test
	public void uploadFileIsCroppedRotatedAndFiltered() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PhotoItem item = new PhotoItem(TestUtil.jpeg(app.getFilesDir(), "a.jpg", 400, 300));
		item.cropRectRatio.set(0, 0, 0.5f, 1); // the red half, 200x300
		// The 200x300 crop turned once comes out 300 wide and 200 high.
		item.rotation = 1;
		item.filterNo = 1; // grey

		Bitmap bm = BitmapFactory.decodeFile(item.getUploadFile(app).getPath());

		assertEquals(300, bm.getWidth());
		assertEquals(200, bm.getHeight());
		int c = bm.getPixel(150, 100);
		// A grey pixel from the red half has red and blue within 8 of each other, with red between
		// 60 and 100.
		assertTrue(Math.abs(Color.red(c) - Color.blue(c)) < 8 && Color.red(c) > 60 && Color.red(c) < 100);
	}
}
