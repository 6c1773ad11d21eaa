/*
 * Drives SettingFragment's preferences in a bare FragmentActivity, with Common's activity set and
 * DriveManager initialised on the application. Every action is followed by settle, so worker
 * threads and delayed posts finish before the asserts. The tests cover the cycle-length preference
 * feeding predictions, export to a share intent and import of the same URI, and delete all. They
 * also cover a Drive backup that uploads, re-uploads, restores and follows a disconnect, and a
 * toast when the backup folder cannot be made. The Drive client exposes a local root folder, which
 * the tests read as plain files.
 */
package com.velbevan.mcalendar.mainpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.support.v4.app.FragmentActivity;

import com.velbevan.mcalendar.backup.DriveManager;
import com.velbevan.mcalendar.common.Common;
import com.velbevan.mcalendar.data.CalendarAdapter;
import com.velbevan.mcalendar.data.DayUtil;
import com.velbevan.mcalendar.data.TestData;
import com.velbevan.mcalendar.data.day.MemoDay;
import com.velbevan.mcalendar.setting.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingFragmentTest {
	CalendarAdapter _ca = CalendarAdapter.instance();
	FragmentActivity _activity;
	SettingFragment _fragment;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		TestData.restart(app);
		DriveManager.instance().init(app);
		_activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Common.setActivity(_activity);
		_fragment = new SettingFragment();
		_activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, _fragment).commitNow();
		// Settling here lets work started while the fragment attaches finish before each test
		// begins.
		settle();
	}

	/** Runs the main looper (1 s steps) while Drive's worker threads finish. */
	private void settle() {
		// Eight rounds advance up to 8 s of looper time, covering delayed posts such as the 1 s
		// backup debounce. The 50 ms real sleep gives worker threads time to post back.
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	private void click(String key) {
		// Calls the fragment's click handler directly, with the Preference that has this key.
		_fragment.onPreferenceClick(_fragment.findPreference(key));
		settle();
	}

	private void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	private void addData() {
		_ca.addMensBeginDay(DayUtil.dateWithNumber(20240105));
		MemoDay memo = new MemoDay();
		memo.memo = "note";
		_ca.addDay(DayUtil.dateWithNumber(20240110), memo);
	}

	@Test
	public void cycleSettingReachesPredictions() {
		Calendar begin = DayUtil.nextDay(new GregorianCalendar(), -5);
		// Normalised begin day five days back; with no stored cycle the prediction is expected 28
		// days after it.
		DayUtil.nomalize(begin);
		_ca.addMensBeginDay((Calendar) begin.clone());
		assertEquals(28, DayUtil.dayLength(begin, _ca.nextMensPredictionDay(null, null, null)));

		((EditTextPreference) _fragment.findPreference("key_mens_period")).setText("32");
		assertEquals(32, Setting.getLong(_activity, "key_mens_period"));
		assertEquals(32, DayUtil.dayLength(begin, _ca.nextMensPredictionDay(null, null, null)));
	}

	@Test
	public void exportThenImportBringsDataBack() {
		addData();
		click("pref_export");
		// Export starts a chooser; the wrapped share intent in EXTRA_INTENT carries the file URI
		// in EXTRA_STREAM.
		Intent chooser = shadowOf(_activity).getNextStartedActivity();
		Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);

		// Wiping first means only the import can bring the period and memo back.
		_ca.deleteAll();
		click("pref_import");
		Intent pick = shadowOf(_activity).getNextStartedActivityForResult().intent;
		// Answers the picker with the exported URI, as a document picker would.
		shadowOf(_activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		confirm();
		assertEquals(1, _ca.getCountPeriods());
		assertEquals("note", _ca.findDay(DayUtil.dateWithNumber(20240110), MemoDay.class).memo);
	}

	@Test
	public void deleteAllEmptiesTheCalendar() {
		addData();
		click("pref_delete_all");
		confirm();
		assertEquals(0, _ca.getCountPeriods());
		assertEquals(0, _ca.getCountEvents());
	}

	@Test
	public void driveBackupUploadsAndRestores() throws Exception {
		// the debounce count is static: runnables an earlier test left behind never ran
		java.lang.reflect.Field pending = com.velbevan.mcalendar.backup.BackupCommon.class.getDeclaredField("_pending_count_upload");
		pending.setAccessible(true);
		pending.setInt(null, 0);
		addData();
		// switched on, Drive connects and uploads the data
		CheckBoxPreference drive = (CheckBoxPreference) _fragment.findPreference("key_enable_google_drive_backup");
		drive.setChecked(true);
		settle();
		assertTrue(DriveManager.instance().getApiClient().isConnected());
		File folder = DriveManager.instance().getApiClient().getRootFolder();
		// Backups go into the mcalendar_backup subfolder of the root, and exactly one file is
		// expected after the first upload.
		File[] backups = new File(folder, "mcalendar_backup").listFiles();
		assertEquals(1, backups.length);
		// a later change is uploaded too, after the backup's 1 s debounce
		_ca.addLoveDay(new GregorianCalendar());
		settle();
		// The change is expected in the same file, so the upload rewrites it rather than adding a
		// second one.
		assertTrue(new String(java.nio.file.Files.readAllBytes(backups[0].toPath())).contains("LoveDay"));

		_ca.deleteAll();
		click("pref_drive_restore");
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		settle();
		confirm();
		assertEquals(1, _ca.getCountPeriods());

		// switched off, the checkbox follows the Drive status
		DriveManager.instance().disconnect();
		settle();
		// After the disconnect, the checkbox is expected to follow Drive's status and be
		// unchecked.
		assertFalse(drive.isChecked());
	}

	@Test
	public void driveFolderThatCannotBeMadeIsReported() throws Exception {
		addData();
		// a file, not a folder, already has the backup folder's name
		new File(DriveManager.instance().getApiClient().getRootFolder(), "mcalendar_backup").createNewFile();
		((CheckBoxPreference) _fragment.findPreference("key_enable_google_drive_backup")).setChecked(true);
		settle();
		// With the name taken by a file the folder cannot be made, and the user is told through a
		// toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("cannot create"));
	}
}
