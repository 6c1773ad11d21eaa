package com.evvevia.nwebview;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

/** Test pictures: JPEG files whose left half is red and right half blue. */
public class TestImages {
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
}
