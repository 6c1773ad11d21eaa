/*
 * enter moves _step through the prompts, checking each entry against the stored
 * key_security_password. Depending on the entry, it advances to the next step, saves the new code,
 * or shows an error with the same or an earlier prompt. _showing is static so other code can ask
 * whether the unlock dialog is up; onCreate sets it and onDismiss clears it. The unlock dialog
 * cannot be cancelled. After three wrong codes, it records the time and finishes the activity.
 */
package com.velbevan.mcalendar;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevan.mcalendar.setting.Setting;
import com.bralatix.util.NotificationCenter;
import com.bralatix.util.SettingUtil;
import com.bralatix.util.Util;

/**
 * Passcode dialog. mode_setting false: unlock at start (three wrong codes lock the app for 3
 * minutes). mode_setting true: check the current code, then set, change or (empty) remove it.
 */
public class PasscodeFragment extends DialogFragment {

	/**
	 * Shared by every instance of the fragment, not kept per dialog.
	 */
	private static boolean _showing = false;
	private DialogInterface.OnDismissListener _onDismissListener;
	private boolean _modeSetting;
	/** 0 = current code, 1 = new code, 2 = new code again */
	int _step = 0;
	private int _errors = 0;
	private String _newCode;
	TextView _message;
	EditText _code;

	public static boolean hasPasscode(Context ctx) {
		return Setting.getString(ctx, "key_security_password").length() > 0;
	}

	public static boolean isShowing() {
		return _showing;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		_onDismissListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments mean unlock mode.
		_modeSetting = getArguments() != null && getArguments().getBoolean("mode_setting");
		setCancelable(_modeSetting);
		// When no code is set yet, the settings dialog skips the check and asks for a new code
		// straight away.
		if (_modeSetting && !hasPasscode(getActivity()))
			_step = 1;
		// only the unlock at start holds the app; the settings dialog does not
		_showing = !_modeSetting;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.pref_passcode);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = Util.DP2PX(getActivity(), 16);
		layout.setPadding(pad, pad, pad, pad);

		_message = new TextView(getActivity());
		_code = new EditText(getActivity());
		_code.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		_code.setGravity(Gravity.CENTER);
		Button ok = new Button(getActivity());
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter(_code.getText().toString());
			}
		});
		layout.addView(_message);
		layout.addView(_code);
		layout.addView(ok);
		// showStep writes to _message and _code, so it can only run after both are created.
		showStep(0);
		return layout;
	}

	private void showStep(int error) {
		int[] prompts = { _modeSetting ? R.string.passcode_current : R.string.passcode_enter, R.string.passcode_new, R.string.passcode_confirm };
		// With error 0, only the current step's prompt is shown. A string id puts that message
		// above the prompt. Either way the input field is cleared.
		_message.setText(error != 0 ? getString(error) + "\n" + getString(prompts[_step]) : getString(prompts[_step]));
		_code.setText("");
	}

	void enter(String code) {
		Context ctx = getActivity();
		if (_step == 0) {
			if (code.equals(Setting.getString(ctx, "key_security_password"))) {
				if (!_modeSetting) {
					dismiss();
					return;
				}
				// In settings mode, a correct current code moves on to asking for the new one.
				_step = 1;
				showStep(0);
			} else if (!_modeSetting && ++_errors >= 3) {
				// MainActivity keeps the app closed for 3 minutes from this time.
				SettingUtil.setLong(ctx, "security_error_time", System.currentTimeMillis());
				// _errors belongs to this dialog instance, so a new dialog starts counting again
				// from zero.
				getActivity().finish();
			} else {
				showStep(R.string.passcode_wrong);
			}
		} else if (_step == 1 && code.length() > 0) {
			// A non-empty new code is kept until the confirm step.
			_newCode = code;
			_step = 2;
			showStep(0);
		} else if (_step == 1 || code.equals(_newCode)) {
			// This is reached in two cases: an empty entry at step 1, which saves the empty string
			// and so removes the passcode, or a matching entry at step 2.
			SettingUtil.setString(ctx, "key_security_password", code);
			NotificationCenter.instance().post("NotificationPasswordChange", null);
			dismiss();
		} else {
			// A mismatch goes back to the new-code prompt, not to the current-code check.
			_step = 1;
			showStep(R.string.passcode_mismatch);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Cleared on every dismiss, whichever mode the dialog is in.
		_showing = false;
		// not when the app closes after wrong codes
		if (_onDismissListener != null && getActivity() != null && !getActivity().isFinishing())
			_onDismissListener.onDismiss(dialog);
	}
}
