/*
 * Collapses bursts of backup requests. Each call raises a shared counter and posts a task one
 * second later, and only the task that brings the counter to 0 notifies BackupManager and starts a
 * Drive upload. For example, calls at 0, 300 and 600 ms count up to 3; the tasks at 1000 and 1300
 * ms drop it to 2 and 1 and return; the task at 1600 ms runs.
 */
package com.velbevan.mcalendar.backup;

import android.app.backup.BackupManager;
import android.content.Context;
import android.os.Handler;

public class BackupCommon {

	private static int _pending_count_upload = 0;
	
	public static void backup(final Context context)
	{
		_pending_count_upload++;
		new Handler().postDelayed(new Runnable() 
		{			
			@Override
			public void run() {
				_pending_count_upload--;
				if ( _pending_count_upload > 0 )
					return;
				
				_pending_count_upload = 0;
				try {
					BackupManager bm = new BackupManager(context);
					bm.dataChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					DriveManager.instance().upload();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);		
	}
}
