/*
 * Receives the open and close calls from SoftKeyboardHandledRelativeLayout.
 */
package com.bralatix.widget;

public interface SoftKeyboardVisibilityChangeListener {
	void onSoftKeyboardShow();

	void onSoftKeyboardHide();
}
