/*
 * Serves as the app's main screen, but first refuses to open for three minutes after a recorded
 * passcode error; otherwise it builds the tabbed MainFragment, starts the ad popups and, if
 * enabled, the Google Drive backup connection. onStart shows a passcode dialog whenever a passcode
 * is set. The greeting popup is shown once: directly in onCreate when no passcode exists, or when
 * that dialog closes, with _showed_ezad preventing a second showing. Back presses go first to the
 * community page, then need a second press within five seconds to reach the exit popup.
 */
package com.velbevan.mcalendar;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.velbevan.ezadsystem.EzAdSystem;
import com.velbevan.ezadsystem.util.AdUtil;
import com.velbevan.mcalendar.backup.DriveManager;
import com.velbevan.mcalendar.base.BaseActivity;
import com.velbevan.mcalendar.common.Common;
import com.velbevan.mcalendar.mainpages.CommunityFragment;
import com.velbevan.mcalendar.setting.Setting;
import com.bralatix.util.SettingUtil;
import com.bralatix.widget.SoftKeyboardHandledRelativeLayout;
import com.bralatix.widget.SoftKeyboardVisibilityChangeListener;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MainActivity extends BaseActivity {

	/**
	 * Counts back presses not consumed by the community page; a reset to zero is scheduled five
	 * seconds after each first press.
	 */
	private int _backPressedCount = 0;
	/**
	 * Set once the greeting popup has been requested, so onCreate and the passcode dismiss
	 * listener never both request it.
	 */
	private boolean _showed_ezad = false;


	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		Common.setActivity(this);

		super.onCreate(savedInstanceState);

		setTheme(R.style.MyTheme);

		// 해킹방어를 위해서 비밀번호 에러 제한시간 체크하기.
		long time = SettingUtil.getLong(this, "security_error_time", 0);
		// With no recorded error the stored time defaults to 0, the difference is huge and the
		// check passes; an error 1 minute ago gives 60000 ms, below 180000, and the activity
		// closes.
		Calendar calTime = new GregorianCalendar();
		if(calTime.getTimeInMillis() - time > 3*60000) {


			// Clears the error time once the lockout has passed, so later launches pass at once.
			SettingUtil.setLong(this, "security_error_time", 0);

			// ------------------------------------------------
			// UI Initialize
			// ------------------------------------------------
			setContentView(R.layout.activity_main);

			// _currentFragment is kept so the keyboard listener and back handling can ask which
			// tab page is showing.
			_currentFragment = new MainFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, _currentFragment).commit();

			EzAdSystem.setBubbleBottomMargin(AdUtil.DP2PX(this, 52));

			EzAdSystem.create(this);


			// With a passcode set, the greeting waits for the passcode dialog's dismiss listener
			// in onStart.
			if(!PasscodeFragment.hasPasscode(getApplicationContext()) && _showed_ezad == false) {
				EzAdSystem.hello(this);
				_showed_ezad = true;
			}

			// 구글 드라이브 사용하는 경우
			if(Setting.getBoolean(getApplicationContext(), "key_enable_google_drive_backup", false)) {
				// Results from any screen this connection opens come back through onActivityResult
				// below.
				DriveManager.instance().connect(this, false);
			}

			// ------------------------------------------------
			// Keyboard visibility listener
			// ------------------------------------------------
			SoftKeyboardHandledRelativeLayout layout = (SoftKeyboardHandledRelativeLayout)findViewById(R.id.layout);
			layout.setOnSoftKeyboardVisibilityChangeListener(new SoftKeyboardVisibilityChangeListener() {
				@Override
				public void onSoftKeyboardShow() {

					try {
						// Hides the bottom bar only while the community page shows; any exception,
						// such as a null page, is ignored.
						if(_currentFragment.getCurrentFragment() instanceof CommunityFragment) {
							View bottomView = findViewById(R.id.layout_bottom);
							bottomView.setVisibility(View.GONE);
						}
					} catch(Exception e) {
					}
				}

				@Override
				public void onSoftKeyboardHide() {

					Handler handler = new Handler();
					// Restores the bottom bar 300 ms after the keyboard hides, without checking
					// which page is showing.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {

							try {
								View bottomView = findViewById(R.id.layout_bottom);
								bottomView.setVisibility(View.VISIBLE);
							} catch(Exception e) {
							}

						}
					}, 300);

				}
			});

		}
		else {
			// Elapsed minutes are rounded down before subtracting: 90000 ms elapsed gives
			// 90000/1000/60 = 1, so 3 - 1 = 2 minutes are shown.
			long remainTime = 3 - (calTime.getTimeInMillis() - time)/1000/60;
			Toast.makeText(this, getString(R.string.hack_warning, (int)remainTime), Toast.LENGTH_SHORT).show();

			// Finishing here skips all UI setup, so none of the listeners above exist for this
			// launch.
			finish();
			return;
		}

	}

	@Override
	protected void onDestroy() {

		// Removes every ad popup before the activity is torn down.
		EzAdSystem.destroyAllPopup();


		super.onDestroy();
	}



	MainFragment _currentFragment;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// DriveManager gets the first chance at each result; the base class sees it only when
		// DriveManager returns false.
		if(DriveManager.instance().handleActivityResult(requestCode, resultCode, data) == false)
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		// When the community page's own onBackPressed returns true, the press ends there and the
		// exit count is untouched.
		if(_currentFragment.getCurrentFragment() instanceof CommunityFragment) {
			CommunityFragment fragment = (CommunityFragment)_currentFragment.getCurrentFragment();
			if(fragment != null && fragment.onBackPressed()) {
				return;
			}
		}

		_backPressedCount++;

		// The second counted press hands exit to EzAdSystem.requestBye instead of finishing the
		// activity directly.
		if(_backPressedCount >= 2)  {
			EzAdSystem.requestBye(this);
		}
		else {
			Toast.makeText(this, R.string.back_pressed, Toast.LENGTH_SHORT).show();

			Handler handler = new Handler();
			// This delayed reset sets the five-second window in which a second press counts.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					_backPressedCount = 0;
				}
			}, 5*1000);

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}


	@Override
	protected void onStart() {
		super.onStart();

		// 암호확인부분
		// ---------------------------------------
		if(PasscodeFragment.hasPasscode(getApplicationContext()) && PasscodeFragment.isShowing() == false) {

			// Runs on every onStart, so the dialog appears each time the activity becomes visible,
			// unless one is already showing.
			PasscodeFragment fragment = new PasscodeFragment();
			Bundle args = new Bundle();
			args.putBoolean("mode_setting", false);
			fragment.setArguments(args);


			getSupportFragmentManager().beginTransaction().remove(fragment).commit();

			fragment.show(getSupportFragmentManager(), "passcode");
			fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// After unlocking, requests the greeting popup if onCreate held it back.
					if(_showed_ezad == false) {
						EzAdSystem.hello(MainActivity.this);
						_showed_ezad = true;
					}
				}
			});
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
