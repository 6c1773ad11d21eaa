/*
 * Backs up the calendar through the Android Backup Service, next to a shared preferences helper
 * registered in onCreate. onBackup compares the periods and events last-modified times from
 * CalendarAdapter with the two longs kept in the previous state file. When they differ, or the
 * state can't be read, writeData stores the calendar JSON as the "mcalendar_data" entity, and
 * saveLastTime records the current times in newState. onRestore hands that entity to restoreData,
 * which applies it later on the main thread, and writes any preferences entities straight back to
 * their XML files.
 */
package com.velbevan.mcalendar.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.velbevan.mcalendar.data.CalendarAdapter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class AppBackupAgentHelper extends BackupAgentHelper
{
	private final String LOG_TAG = "AppBackupAgentHelper";

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// "CommonPreferences" is the preferences file being backed up; "mcalendar_prefs" becomes
		// the key prefix of its entities, which onRestore matches as "mcalendar_prefs:".
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, "CommonPreferences");
		addHelper("mcalendar_prefs", helper);
	}
	
	@Override  
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException  
	{
		// The old state holds what saveLastTime wrote last time. On a first backup it is empty, so
		// readLong throws EOFException (an IOException), and the catch below forces a full write.
		FileInputStream instream = new FileInputStream(oldState.getFileDescriptor());  
	    DataInputStream in = new DataInputStream(instream);
	    try {  
	    	long	periods_date_local = CalendarAdapter.instance().getPeriodsManager().lastModified();
			long	events_date_local = CalendarAdapter.instance().getEventsManager().lastModified();
	        // The read order, periods then events, must match the write order in saveLastTime.
	        long periods_date = in.readLong(); 
	        long events_date = in.readLong();
	        if (periods_date_local == periods_date &&
				events_date_local == events_date)
	        {
	        	// Unchanged: only the state is written again, and super.onBackup below still runs.
	        	saveLastTime(newState);
	        }
	        else
	        	writeData(data, newState);
	    } catch (IOException e) {  
	        writeData(data, newState);
	    } finally {  
	        in.close();  
	    }	    
	    // The super call runs the registered preferences helper, so preferences are handled on
	    // both branches.
	    super.onBackup(oldState, data, newState);
	}  	
	
	@Override  
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {  
		  
	    // "mcalendar_data" and the "mcalendar_prefs:" entities are read. Every other entity must be
	    // skipped so that the next readNextHeader lands on the following header.
	    while (data.readNextHeader()) {  
	        String key = data.getKey();  
	        int dataSize = data.getDataSize();	  
	        if ("mcalendar_data".equals(key)) {  
	        	byte[] dataBuf = new byte[dataSize];  
	            data.readEntityData(dataBuf, 0, dataSize);  
	            restoreData(dataBuf);	            
	        } else if (key.startsWith("mcalendar_prefs:")) {
	        	// This loop reads the whole stream, so super's prefs helper would get nothing: its
	        	// entity is a 16-byte header (version, mode, two reserved ints), then the preferences
	        	// file, written back as that helper does.
	        	byte[] prefs = new byte[dataSize];
	        	data.readEntityData(prefs, 0, dataSize);
	        	// The file name is the key minus its prefix. For example, key
	        	// "mcalendar_prefs:CommonPreferences" goes to shared_prefs/CommonPreferences.xml
	        	// in the app's data directory, which is the parent of the files directory.
	        	FileOutputStream out = new FileOutputStream(new File(getFilesDir().getParentFile(), "shared_prefs/" + key.substring("mcalendar_prefs:".length()) + ".xml"));
	        	out.write(prefs, 16, dataSize - 16);
	        	out.close();
	        } else {  
	            data.skipEntityData();  
	        }  
	    }  
	      
	    super.onRestore(data, appVersionCode, newState);  
	}  
	
	private void writeData(BackupDataOutput data, ParcelFileDescriptor newState)
	{
		try {
			String json = CalendarAdapter.instance().toJson();
			// The length passed to the header is a UTF-8 byte count, not a character count, so it
			// matches what writeEntityData writes.
			byte[] buffer = json.getBytes("UTF-8");
			int len = buffer.length;
			data.writeEntityHeader("mcalendar_data", len);
			data.writeEntityData(buffer, len);
			// The state is saved only after the entity is written. If anything above throws,
			// newState is left unwritten.
			saveLastTime(newState);
			Log.d(LOG_TAG, "backup data !!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void saveLastTime(ParcelFileDescriptor newState)
	{
		// Exactly two longs (16 bytes) are written, periods then events, which is what onBackup
		// reads back next time.
		FileOutputStream outstream = new FileOutputStream(newState.getFileDescriptor());  
        DataOutputStream out = new DataOutputStream(outstream);  
        try {  
        	long	periods_date_local = CalendarAdapter.instance().getPeriodsManager().lastModified();
			long	events_date_local = CalendarAdapter.instance().getEventsManager().lastModified();
        	out.writeLong(periods_date_local);
        	out.writeLong(events_date_local);  
         } catch(Exception e) {
        	 e.printStackTrace();
         } finally {
        	 try {
				out.close();
			} catch (Exception e) {
			}
         }
	}
	
	private void restoreData(byte[] buf)
	{		
		try {
			final String json = new String(buf, "UTF-8");
			// The JSON is applied on the main looper's thread through a post, so onRestore returns
			// before the data is in place. Parse errors appear only inside the Runnable and are
			// only printed.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() 
			{				
				@Override
				public void run() {
					try {
						CalendarAdapter.instance().fromJson(new JSONObject(json));
						Log.d(LOG_TAG, "restore data !!");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
