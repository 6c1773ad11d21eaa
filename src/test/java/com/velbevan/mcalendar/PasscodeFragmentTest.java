/*
 * Tests PasscodeFragment alone, as a dialog in a bare FragmentActivity under the plain Application
 * class. show() passes the mode in the "mode_setting" argument, commits the dialog under the tag
 * "passcode" and hooks a dismiss flag. type() enters a code, clicks confirm and idles the looper.
 * Tests either check or unlock an existing code, or set, confirm and remove one in setting mode,
 * and read the results back from the stored settings.
 */
package com.velbevan.mcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.velbevan.mcalendar.setting.Setting;
import com.bralatix.util.SettingUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PasscodeFragmentTest {
	FragmentActivity _activity;
	/**
	 * Set only by the dismiss listener; it stays false when wrong codes end the app instead of
	 * closing the dialog.
	 */
	boolean _dismissed;

	@Before
	public void setUp() {
		_activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	private PasscodeFragment show(boolean settingMode) {
		PasscodeFragment fragment = new PasscodeFragment();
		Bundle args = new Bundle();
		args.putBoolean("mode_setting", settingMode);
		fragment.setArguments(args);
		fragment.show(_activity.getSupportFragmentManager(), "passcode");
		// show() only commits a transaction, and the idle below runs it, so the listener is in
		// place before the dialog is used.
		fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				_dismissed = true;
			}
		});
		ShadowLooper.idleMainLooper();
		return fragment;
	}

	private void type(PasscodeFragment fragment, String code) {
		fragment._code.setText(code);
		((ViewGroup) fragment._code.getParent()).getChildAt(2).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void threeWrongCodesCloseTheApp() {
		SettingUtil.setString(_activity, "key_security_password", "2580");
		PasscodeFragment fragment = show(false);
		// Three wrong entries against "2580" make the limit that ends the app.
		for (int i = 0; i < 3; i++)
			type(fragment, "0000");
		assertTrue(_activity.isFinishing());
		// The lockout start time is stored at the moment of the third failure, less than a second
		// before this check.
		assertTrue(System.currentTimeMillis() - SettingUtil.getLong(_activity, "security_error_time", 0) < 1000);
		assertFalse(_dismissed);
	}

	@Test
	public void settingModeSetsChangesAndRemoves() {
		PasscodeFragment fragment = show(true);
		// In setting mode the first entry is the new code and the second must match it before
		// "1234" is stored.
		type(fragment, "1234");
		type(fragment, "1234");
		assertEquals("1234", Setting.getString(_activity, "key_security_password"));

		fragment = show(true);
		// With a code now set, the old code is entered first; the empty entry that follows removes
		// the passcode.
		type(fragment, "1234");
		type(fragment, "");
		assertFalse(PasscodeFragment.hasPasscode(_activity));
	}
}
