/*
 * Backs the settings screen with the "CommonPreferences" file and turns each change into app work.
 * onSharedPreferenceChanged sorts by key prefix: alarm keys post NOTI_ALARM_CHANGED, other
 * key_mens_ keys rebuild the predicted day events and post the calendar, history and alarm
 * notifications, and the drive backup key connects or disconnects DriveManager. Clicks on the
 * action preferences open the passcode dialog, restore from Drive, pick a file to merge, share a
 * JSON export, or confirm deleting everything. The preference listener and the drive status
 * observer are registered in onCreate and removed in onDestroy.
 */
package com.velbevan.mcalendar.mainpages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.velbevan.mcalendar.PasscodeFragment;
import com.velbevan.mcalendar.R;
import com.velbevan.mcalendar.backup.DriveManager;
import com.velbevan.mcalendar.base.BasePreferenceFragment;
import com.velbevan.mcalendar.data.CalendarAdapter;
import com.velbevan.mcalendar.data.DayUtil;
import com.velbevan.mcalendar.setting.Setting;
import com.google.android.gms.common.api.GoogleApiClient;
import com.bralatix.util.NotificationCenter;
import com.bralatix.util.Util;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The settings tab. Values are stored in "CommonPreferences", where Setting and the backup agent
 * read them.
 */
public class SettingFragment extends BasePreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	static final int REQUEST_IMPORT = 1;
	/**
	 * Each key must exist in the settings XML, since onCreate looks up every one and sets a click
	 * listener; onPreferenceClick matches the first four by name and treats any other as delete
	 * all.
	 */
	private static final String[] ACTIONS = { "pref_passcode", "pref_drive_restore", "pref_import", "pref_export", "pref_delete_all" };
	/**
	 * Preferences whose summary shows their stored value, refreshed after every change.
	 */
	private static final String[] SUMMARIES = { "key_mens_period", "key_mens_duration", "key_mens_alarm_message_custom" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource so the screen reads and writes this file
		// instead of the default preferences file.
		getPreferenceManager().setSharedPreferencesName("CommonPreferences");
		addPreferencesFromResource(R.xml.setting);

		// MainFragment의 기본값과 같게 (한국어만 켜짐)
		((CheckBoxPreference) findPreference("key_show_talk_in_the_maintab")).setChecked(Setting.getBoolean(getActivity(),
				"key_show_talk_in_the_maintab", "kor".equalsIgnoreCase(Locale.getDefault().getISO3Language())));
		for (String key : ACTIONS)
			findPreference(key).setOnPreferenceClickListener(this);
		updateSummaries();

		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		NotificationCenter.instance().addObserver("NOTI_GOOGLE_DRIVE_CHANGED_STATUS", this, "notiDriveStatus");
	}

	@Override
	public void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		NotificationCenter.instance().removeObserver(this);
		super.onDestroy();
	}

	private void updateSummaries() {
		for (String key : SUMMARIES)
			findPreference(key).setSummary(Setting.getString(getActivity(), key));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Setting reads need a live Activity as Context, so null keys and changes arriving after
		// the fragment is detached are ignored.
		if (key == null || getActivity() == null)
			return;
		updateSummaries();
		// key_mens_alarm keys also start with key_mens_, so this test has to come first or an
		// alarm change would also rebuild every day event.
		if (key.startsWith("key_mens_alarm")) {
			NotificationCenter.instance().post("NOTI_ALARM_CHANGED", null);
		} else if (key.startsWith("key_mens_")) {
			// 주기/기간/평균 기간이 바뀌면 예측을 다시 계산
			CalendarAdapter.instance().makeDayEvents();
			NotificationCenter.instance().post("NOTI_CALENDAR_REFRESH", null);
			NotificationCenter.instance().post("NOTI_HISTORY_REFRESH", null);
			NotificationCenter.instance().post("NOTI_ALARM_CHANGED", null);
		} else if (key.equals("key_enable_google_drive_backup")) {
			if (prefs.getBoolean(key, false))
				DriveManager.instance().connect(getActivity(), true);
			else
				DriveManager.instance().disconnect();
		}
	}

	@NotificationCenter.NotificationHandler
	public void notiDriveStatus(Object userInfo) {
		// The box follows the client: checked while it is connected or still connecting, unchecked
		// when there is no client.
		GoogleApiClient client = DriveManager.instance().getApiClient();
		((CheckBoxPreference) findPreference("key_enable_google_drive_backup"))
				.setChecked(client != null && (client.isConnected() || client.isConnecting()));
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals("pref_passcode")) {
			PasscodeFragment fragment = new PasscodeFragment();
			Bundle args = new Bundle();
			args.putBoolean("mode_setting", true);
			fragment.setArguments(args);
			fragment.show(getFragmentManager(), "passcode");
		} else if (key.equals("pref_drive_restore")) {
			DriveManager.instance().restore();
		} else if (key.equals("pref_import")) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			// The chosen file comes back in onActivityResult under REQUEST_IMPORT.
			startActivityForResult(Intent.createChooser(intent, getString(R.string.pref_import)), REQUEST_IMPORT);
		} else if (key.equals("pref_export")) {
			exportData();
		} else {
			new AlertDialog.Builder(getActivity())
				.setMessage(R.string.delete_all_msg)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CalendarAdapter.instance().deleteAll();
						NotificationCenter.instance().post("NOTI_ALARM_CHANGED", null);
					}
				})
				.show();
		}
		// Returning true marks every click as handled.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a result without a URI imports nothing.
		if (requestCode == REQUEST_IMPORT && resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
			CalendarAdapter.mergeData(getActivity(), data.getData());
	}

	private void exportData() {
		String json = CalendarAdapter.instance().toJson();
		// Written to the cache directory under a name carrying today's date from
		// DayUtil.toString2.
		File file = new File(getActivity().getCacheDir(), "mcalendar - " + DayUtil.toString2(new GregorianCalendar()) + ".txt");
		// No data to export and a failed write both end in the same export_none toast.
		if (json == null || !Util.saveString(file, json)) {
			Toast.makeText(getActivity(), R.string.export_none, Toast.LENGTH_LONG).show();
			return;
		}
		// The authority must match the FileProvider the app registers, or this call throws.
		Uri uri = FileProvider.getUriForFile(getActivity(), "com.velbevan.mcalendar.files", file);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_STREAM, uri);
		// Without this grant the receiving app could not read the content URI.
		send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(send, getString(R.string.pref_export)));
	}
}
