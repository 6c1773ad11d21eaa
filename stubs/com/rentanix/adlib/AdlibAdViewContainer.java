// Stand-in for the Adlib SDK's AdlibAdViewContainer: the banner slot. It asks the bound networks'
// sub-views in turn; one that fails gives way to the next, so with no network serving an ad the slot
// ends empty.
package com.rentanix.adlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class AdlibAdViewContainer extends FrameLayout {
	private final List<String> pending = new ArrayList<String>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SubAdlibAdViewCore current;

	public AdlibAdViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void start() {
		stop();
		pending.addAll(AdlibConfig.getInstance().platforms.values());
		next();
	}

	void stop() {
		pending.clear();
		handler.removeCallbacksAndMessages(null);
		drop();
	}

	SubAdlibAdViewCore current() {
		return current;
	}

	private void drop() {
		if (current != null) {
			current.container = null;
			current.onDestroy();
			removeView(current);
			current = null;
		}
	}

	private void next() {
		drop();
		while (!pending.isEmpty()) {
			try {
				current = (SubAdlibAdViewCore) Class.forName(pending.remove(0))
						.getConstructor(Context.class, AttributeSet.class).newInstance(getContext(), null);
			} catch (Exception e) {
				continue;
			}
			current.container = this;
			addView(current);
			current.query();
			return;
		}
	}

	void onResult(final SubAdlibAdViewCore view, boolean got) {
		if (got || view != current)
			return;
		// posted: a sub-view may fail from inside its own query()
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (view == current)
					next();
			}
		});
	}
}
