/*
 * Html calls getDrawable for each img tag and lays the text out with the returned drawable. The
 * drawable therefore starts at level 0, an empty colour with zero bounds that takes no space. When
 * the download succeeds, the bitmap becomes level 1, the bounds grow to its size, and setting the
 * text again makes the view lay out the image.
 */
package com.velbevan.ezadsystem;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;

import com.velbevan.ezadsystem.util.AdAsyncDownloader;

/**
 * Loads the <img> of a text dialog's HTML: an empty drawable first, the image once downloaded.
 */
class AdTagHandler implements Html.ImageGetter {
	private final Context context;
	private final AdTextView textView;

	AdTagHandler(AdDialog dialog, Context context, AdTextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		final LevelListDrawable drawable = new LevelListDrawable();
		drawable.addLevel(0, 0, new ColorDrawable(0));
		drawable.setBounds(0, 0, 0, 0);
		new AdAsyncDownloader("img", context, source, new AdAsyncDownloader.AsyncDownloaderDelegate() {
			@Override
			public void onResult(AdAsyncDownloader d, boolean ok) {
				// A failed download leaves the empty drawable in place.
				if (!ok || d.getBitmap() == null) return;
				drawable.addLevel(1, 1, new BitmapDrawable(context.getResources(), d.getBitmap()));
				drawable.setBounds(0, 0, d.getBitmap().getWidth(), d.getBitmap().getHeight());
				drawable.setLevel(1);
				textView.setText(textView.getText());
			}
		}, null).start();
		return drawable;
	}
}
