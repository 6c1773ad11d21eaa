/*
 * End-to-end Robolectric test of the photo flow. A page in NWebView asks the nphoto bridge for
 * photos, ChooseImageActivity lists pictures from the Media provider, ImageEditActivity rotates
 * and filters them, the upload posts a multipart body to a local HttpServer, and the server's
 * reply reaches the page as a javascript: call and is also saved under nwebview_saved_photo_data.
 * A second test drives the camera path across a picker restart, and a third checks that the editor
 * closes when given no photos. MEDIA is the state shared between each test and the provider.
 */
package com.evvevia.nwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.bralatix.util.SettingUtil;
import com.evvevia.nwebview.photopicker.ChooseImageActivity;
import com.evvevia.nwebview.photopicker.ImageEditActivity;
import com.evvevia.nwebview.photopicker.PhotoItem;
import com.evvevia.nwebview.widget.ImageFilterListView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFlowTest {
	/**
	 * Static so the provider, which Robolectric instantiates on its own, can see the paths a test
	 * puts here; each test fills it again after clearing it.
	 */
	static final List<String> MEDIA = new ArrayList<>();

	/** The device's media store: the pictures in MEDIA. */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// Ignores projection, selection and sort order: one DATA column, one row per path in
			// MEDIA, in list order.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : MEDIA)
				c.addRow(new Object[] { path });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Bundle call(String method, String arg, Bundle extras) { // the scan of a camera's output file
			Bundle out = new Bundle();
			// Hands back a file Uri for the path passed in, so the scanned camera file resolves to
			// its own path.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Stays null in tests that start no server, hence the check in tearDown.
	 */
	private HttpServer _server;

	@After
	public void tearDown() {
		if (_server != null)
			_server.stop(0);
	}

	@Test
	public void twoPicturesEditedAndUploadedRunThePageCallback() throws Exception {
		// Slot 0 gets the request's Content-Type, slot 1 its body decoded as ISO-8859-1, which
		// maps each byte to one char so the JPEG bytes survive the split and the re-encoding in
		// jpegOf.
		final String[] request = new String[2];
		// The reply holds an apostrophe and escaped double quotes so the check at the end proves
		// it reaches the page as one properly quoted string.
		final String json = "{\"saved\":2,\"by\":\"Kim's \\\"A\\\"\"}";
		// Port 0 lets the system choose a free port, read back later through getAddress.
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/up", ex -> {
			request[0] = ex.getRequestHeaders().getFirst("Content-Type");
			request[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			byte[] reply = json.getBytes();
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		_server.start();
		// Two 64x48 pictures, left half red and right half blue, listed as the device's images.
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		MEDIA.clear();
		MEDIA.add(TestUtil.jpeg(dcim, "a.jpg", 64, 48));
		MEDIA.add(TestUtil.jpeg(dcim, "b.jpg", 64, 48));
		Robolectric.setupContentProvider(Media.class, "media");

		// the page, opened by the app, asks for photos
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		NWebView web = new NWebView(page);
		page.setContentView(web);
		// A page on the server's host is loaded first, so the bridge accepts the photo request
		// that follows; the request posts to /up and names onPhoto as the callback.
		web.loadUrl("http://127.0.0.1:" + _server.getAddress().getPort() + "/");
		String postUrl = "http://127.0.0.1:" + _server.getAddress().getPort() + "/up";
		((NWebView.PhotoJavascript) shadowOf(web).getJavascriptInterface("nphoto")).takePhoto("onPhoto", postUrl, 2, false);
		// Lets the bridge's posted work start the picker for a result.
		shadowOf(Looper.getMainLooper()).idle();

		// choose both pictures
		ChooseImageActivity choose = Robolectric.buildActivity(ChooseImageActivity.class,
				shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
		GridView grid = choose.findViewById(R.id.gridView);
		// Clicking freshly created cells for rows 0 and 1 selects both pictures before moving on.
		grid.getAdapter().getView(0, null, grid).performClick();
		grid.getAdapter().getView(1, null, grid).performClick();
		TestUtil.clickText(choose.getWindow().getDecorView(), choose.getString(R.string.nwebview_next));

		// rotate and grey the first, then upload
		ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class,
				shadowOf(choose).getNextStartedActivityForResult().intent).setup().get();
		// One rotation turns the first 64x48 picture into 48x64, as checked below.
		findIcon(edit.getWindow().getDecorView(), R.drawable.nwebview_icon_image_rotate).performClick();
		((ImageFilterListView) edit.findViewById(R.id.viewFilter)).setSelect(17);
		// Runs what the filter selection posted before the upload is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		TestUtil.clickText(edit.getWindow().getDecorView(), edit.getString(R.string.nwebview_upload));
		// the page gets the reply as one string; the script kept for a page that is gone gives the
		// live call's arguments
		for (int i = 0; i < 500 && !edit.isFinishing(); i++) {
			// The upload runs off the main thread; this loop gives it up to 500 rounds of 20 ms,
			// running one main-thread task per round, until the editor finishes.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The callback gets an empty first argument and the raw reply as a quoted string literal.
		String script = "onPhoto(\"\"," + JSONObject.quote(json) + ")";
		assertEquals(script, SettingUtil.getString(edit, "nwebview_saved_photo_data"));
		// String.valueOf guards the null last URL seen before any load has happened.
		TestUtil.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:"));

		assertEquals("javascript:" + script, shadowOf(web).getLastLoadedUrl());
		Map<String, Bitmap> jpegs = new HashMap<>();
		// Splits the body on "--" plus the boundary, taken from the 9 characters after "boundary="
		// onward; for "multipart/form-data; boundary=XYZ" the separator is "--XYZ". JPEG parts are
		// then keyed by their q_tx_images field name.
		for (String part : request[1].split("--" + request[0].substring(request[0].indexOf("boundary=") + 9)))
			if (part.contains("Content-Type: image/jpeg"))
				jpegs.put(part.replaceAll("(?s).*name=\"(q_tx_images\\d)\".*", "$1"), jpegOf(part));
		// Exactly one image part per chosen picture.
		assertEquals(2, jpegs.size());
		Bitmap first = jpegs.get("q_tx_images1"), second = jpegs.get("q_tx_images2");
		assertEquals(48, first.getWidth());
		assertEquals(64, first.getHeight());
		// At this point the original picture was pure red; the filter leaves red and blue within
		// 10 of each other.
		assertEquals(Color.red(first.getPixel(24, 8)), Color.blue(first.getPixel(24, 8)), 10);
		// The second picture was neither rotated nor cropped, so it keeps its 64-pixel width.
		assertEquals(64, second.getWidth());
	}

	private static Bitmap jpegOf(String part) {
		// The data starts after the blank line ending the part headers and stops 2 characters
		// early, dropping the CRLF that comes before the next boundary.
		byte[] data = part.substring(part.indexOf("\r\n\r\n") + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Depth-first search for the first ImageView whose drawable was created from the given
	 * resource id, or null.
	 */
	private static View findIcon(View v, int drawable) {
		if (v instanceof ImageView && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable)
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = findIcon(((ViewGroup) v).getChildAt(i), drawable);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void cameraPictureGoesToTheEditorAlsoAfterAPickerRestart() throws Exception {
		Bundle bundle = new Bundle();
		// With use_camera set in the "bundle" extra, the picker starts the camera at once instead
		// of showing the grid.
		bundle.putBoolean("use_camera", true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseImageActivity.class).putExtra("bundle", bundle);
		Robolectric.setupContentProvider(Media.class, "media");
		// The first pass takes the photo normally; the second rebuilds the picker between starting
		// the camera and getting its result.
		for (boolean restart : new boolean[] { false, true }) {
			ActivityController<ChooseImageActivity> controller = Robolectric.buildActivity(ChooseImageActivity.class, intent).setup();

			ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
			// The camera is told where to write through EXTRA_OUTPUT; the test writes the file
			// there itself.
			File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			TestUtil.jpeg(photo.getParentFile(), photo.getName(), 64, 48); // what the camera app writes
			if (restart) { // the system rebuilds the picker while the camera is open
				controller.recreate();
				// The rebuilt picker must not start a second capture.
				assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
			}
			ChooseImageActivity choose = controller.get();
			// The camera result carries no data intent, so the picker has to use the output path
			// it kept, also across the rebuild.
			shadowOf(choose).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
			// Peek leaves the intent in place for the read below; the editor is started after work
			// off the main thread.
			TestUtil.waitFor(() -> shadowOf(choose).peekNextStartedActivityForResult() != null);

			ArrayList<PhotoItem> items = shadowOf(choose).getNextStartedActivityForResult().intent.getParcelableArrayListExtra("photo_items");
			assertEquals(photo.getAbsolutePath(), items.get(0).path);
		}
	}

	@Test
	public void editorWithoutPhotosCloses() {
		// With no photos in its intent, the editor finishes during setup.
		assertTrue(Robolectric.buildActivity(ImageEditActivity.class).setup().get().isFinishing());
	}
}
