/*
 * Checks that ImageUtil.decodeImage applies a JPEG's EXIF orientation and that AsyncDownloader
 * leaves no cached file after a truncated download. Native graphics mode makes bitmap creation and
 * JPEG encoding real.
 */
package com.bralatix.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilTest {
	@Test
	public void smallPhotoIsTurnedByItsExifTag() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 40 x 20 blank JPEG; the EXIF tag written next marks it as rotated 90 degrees.
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(photo.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		Bitmap bm = ImageUtil.decodeImage(photo.getPath(), 100);
		// Rotating by 90 degrees swaps the sides, so 40 x 20 becomes 20 x 40.
		assertEquals(20, bm.getWidth());
		assertEquals(40, bm.getHeight());
	}

	@Test
	public void downloadCutOffLeavesNoCachedImage() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					OutputStream out = s.getOutputStream();
					// The response declares a chunk of 0x400 = 1024 bytes, sends only a few, and
					// closes the socket when the try block ends, so the body is cut off.
					out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nTransfer-Encoding: chunked\r\n\r\n"
							+ "400\r\n\u0089PNG\r\n").getBytes("ISO-8859-1"));
					out.flush();
				} catch (Exception e) {
				}
			}).start();
			// Port 0 in the constructor let the system pick a free port, read back here.
			AsyncDownloader d = new AsyncDownloader("a", RuntimeEnvironment.getApplication(),
					"http://127.0.0.1:" + server.getLocalPort() + "/a.png", null, null);
			// run on the test thread, so the download has ended before the assertion.
			d.run();
			// No file ending in .cacheimg may remain in the cache directory.
			assertEquals(0, RuntimeEnvironment.getApplication().getCacheDir().list((dir, n) -> n.endsWith(".cacheimg")).length);
		}
	}
}
