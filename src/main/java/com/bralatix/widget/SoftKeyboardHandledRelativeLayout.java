package com.bralatix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * With adjustResize the window shrinks while the soft keyboard is up: a height drop of more than a
 * quarter tells the listener the keyboard opened, growing back tells it closed.
 */
public class SoftKeyboardHandledRelativeLayout extends RelativeLayout {
	private SoftKeyboardVisibilityChangeListener _listener;
	private boolean _keyboardShown = false;

	public SoftKeyboardHandledRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSoftKeyboardVisibilityChangeListener(SoftKeyboardVisibilityChangeListener listener) {
		_listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 너비가 같을 때만 (회전 제외)
		if (oldh == 0 || w != oldw || _listener == null)
			return;
		if (!_keyboardShown && h < oldh * 3 / 4) {
			_keyboardShown = true;
			_listener.onSoftKeyboardShow();
		} else if (_keyboardShown && h > oldh) {
			_keyboardShown = false;
			_listener.onSoftKeyboardHide();
		}
	}
}
