/*
 * Checks that AppBackupAgentHelper can back up the calendar and the preferences and restore them.
 * The test seeds one period and runs onBackup to keep the "mcalendar_data" entity. It runs
 * onBackup again over the unchanged calendar to check the state file. It then clears the calendar
 * and feeds onRestore a preferences entity built by hand together with the kept data. A shadow
 * supplies the dispatcher's native header read, which Robolectric does not provide.
 */
package com.velbevan.mcalendar.backup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupDataOutput;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.velbevan.mcalendar.data.CalendarAdapter;
import com.velbevan.mcalendar.data.DayUtil;
import com.velbevan.mcalendar.data.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.ClassName;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.io.File;
import java.io.FileDescriptor;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackupAgentTest.ShadowBackupHelperDispatcher.class)
public class BackupAgentTest {
	/** Robolectric lacks the native state reader of the framework's helper dispatcher: an empty old state. */
	@Implements(className = "android.app.backup.BackupHelperDispatcher", isInAndroidSdk = false)
	public static class ShadowBackupHelperDispatcher {
		@Implementation
		protected static int readHeader_native(@ClassName("android.app.backup.BackupHelperDispatcher$Header") Object header, FileDescriptor fd) {
			return -1;
		}
	}

	@Test
	public void calendarSurvivesBackupAndRestore() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		CalendarAdapter ca = TestData.restart(app);
		// One period that began ten days ago, so the backup holds exactly one period.
		ca.addMensBeginDay(DayUtil.nextDay(new GregorianCalendar(), -10));
		AppBackupAgentHelper agent = Robolectric.buildBackupAgent(AppBackupAgentHelper.class).create().get();

		File oldState = new File(app.getFilesDir(), "old"), newState = new File(app.getFilesDir(), "new");
		// The old state must exist as a file, because opening a missing file read-only throws.
		oldState.createNewFile();
		BackupDataOutput out = BackupDataOutputFactory.newInstance();
		agent.onBackup(ParcelFileDescriptor.open(oldState, ParcelFileDescriptor.MODE_READ_ONLY), out,
				ParcelFileDescriptor.open(newState, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY));
		BackupDataEntity data = null;
		// Keeps the entity under the calendar data key; if that key came twice, the last one would
		// be kept.
		for (BackupDataEntity entity : shadowOf(out).getEntities())
			if (entity.key().equals("mcalendar_data"))
				data = entity;
		// Pins the state the agent writes after a backup at 16 bytes.
		assertEquals(16, newState.length());
		// a later run with the calendar unchanged still writes its state
		File next = new File(app.getFilesDir(), "next");
		// The first run's new state becomes this run's old state, as it would in the next real
		// backup pass.
		agent.onBackup(ParcelFileDescriptor.open(newState, ParcelFileDescriptor.MODE_READ_ONLY), BackupDataOutputFactory.newInstance(),
				ParcelFileDescriptor.open(next, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY));
		assertEquals(16, next.length());

		// Empties the calendar, so the single period counted after the restore can only come from
		// the restored data.
		ca.deleteAll();
		// the preferences entity, as the framework's prefs helper writes it: a 16-byte header
		// (version 1, mode 0660, two reserved ints, little-endian), then the preferences file
		byte[] prefs = "<map><string name=\"key_mens_period\">31</string></map>".getBytes("UTF-8");
		java.nio.ByteBuffer entity = java.nio.ByteBuffer.allocate(16 + prefs.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		entity.putInt(1).putInt(0660).putInt(0).putInt(0).put(prefs);
		// The key is "mcalendar_prefs:" followed by the preferences name; the app version passed
		// is 1.
		agent.onRestore(BackupDataInputBuilder.newBuilder().addEntity(BackupDataEntity.create("mcalendar_prefs:CommonPreferences", entity.array()))
				.addEntity(data).build(), 1,
				ParcelFileDescriptor.open(newState, ParcelFileDescriptor.MODE_READ_WRITE));
		// Runs any restore work posted to the main looper before the counts are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ca.getCountPeriods());
		// The restored file sits in shared_prefs beside the files directory and must match the
		// packed XML byte for byte.
		assertArrayEquals(prefs, java.nio.file.Files.readAllBytes(new File(app.getFilesDir().getParentFile(), "shared_prefs/CommonPreferences.xml").toPath()));
	}
}
