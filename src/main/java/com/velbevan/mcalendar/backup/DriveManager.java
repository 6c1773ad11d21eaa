/*
 * Keeps one Google Drive client and copies the calendar JSON into a "mcalendar_backup" folder in
 * Drive's root, one text file per day, and lets the user restore from one of those files. init
 * builds the client and must come before connect; onConnected uploads at once, and each status
 * change posts NOTI_GOOGLE_DRIVE_CHANGED_STATUS. Listings, uploads and reads make blocking await()
 * calls inside Util.callAsync run bodies, while dialogs and toasts happen in result or through
 * toast. A restore goes from getJson (list files and show a picker) to merge (read the chosen
 * file) to handleCheck (compare with local data and ask before replacing it).
 */
package com.velbevan.mcalendar.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.velbevan.mcalendar.R;
import com.velbevan.mcalendar.common.Common;
import com.velbevan.mcalendar.data.CalendarAdapter;
import com.velbevan.mcalendar.data.DayUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.bralatix.util.NotificationCenter;
import com.bralatix.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriveManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	/**
	 * Receives the parsed backup, or null when merge could not read or parse the chosen file.
	 */
	public interface OnJsonReceiveListener
	{
		void onResult(JSONObject json);
	}

	/**
	 * Created eagerly by the static initializer; its fields stay null until init runs.
	 */
	private static DriveManager _instance;
	static {
		_instance = new DriveManager();
	}

	Context				_context;
	GoogleApiClient		_apiClient;
	/**
	 * When true, a failed connection may launch the sign-in resolution. connect sets it, and
	 * onConnected clears it.
	 */
	private boolean _showSignIn = false;
	/**
	 * Held weakly so the manager does not keep the activity alive; get() may return null once that
	 * activity is gone.
	 */
	WeakReference<Activity>	_activity;
	private boolean _initConnect = false;
	private boolean _pendingCheck = false;
	
	public static DriveManager instance()
	{
		return _instance;
	}
	
	public void init(Context context)
	{		
		_context = context;
		
		// The client is built before the Play Services check, so _apiClient is non-null even when
		// the check below fails. The check only informs the user with a toast.
		_apiClient = new GoogleApiClient.Builder(_context)
			.addApi(Drive.API)
			.addScope(Drive.SCOPE_FILE)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.build();
		
		try {
			int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_context);
			if( errorCode != ConnectionResult.SUCCESS ) {
				try {
					Toast.makeText(_context, "Google Play Services: " + GooglePlayServicesUtil.getErrorString(errorCode), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
				}
				return;
			}
		} catch ( Exception e ) {					
			try {
				Toast.makeText(_context, "Google Play Services: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			} catch (Exception e2) {
			}
			return;
		}		
	}
	
	public GoogleApiClient getApiClient() {
		return _apiClient;
	}
	
	public void connect(Activity activity, boolean showSignIn)
	{
		try {
			// The flag and the activity are stored before connect() because onConnectionFailed
			// reads them to decide whether it may start a resolution.
			_showSignIn = showSignIn;
			_activity = new WeakReference<Activity>(activity);
			_apiClient.connect();
		} catch (Exception e) {			
		}
	}
	
	public void disconnect()
	{
		try {
			_apiClient.disconnect();
			NotificationCenter.instance().post("NOTI_GOOGLE_DRIVE_CHANGED_STATUS", null);
		} catch (Exception e) {			
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

		NotificationCenter.instance().post("NOTI_GOOGLE_DRIVE_CHANGED_STATUS", null);
	    
	    // A resolution such as sign-in starts only when the client is idle and the caller passed
	    // showSignIn = true. Its outcome returns through handleActivityResult under request code
	    // 2119.
	    if (result.hasResolution()) {
	        try {
	        	if ( _apiClient.isConnected() == false && !_apiClient.isConnecting() && _showSignIn )
	        		result.startResolutionForResult(_activity.get(), 2119);
	        } catch (IntentSender.SendIntentException e) {
	            Toast.makeText(_context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
	        }
	    } else {
	    	try {
	    		// With no resolution available, the Play Services error dialog is shown; if the
	    		// activity is gone, the failure is swallowed.
	    		GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), _activity.get(), 0).show();
			} catch (Exception e) {
			}
	    }
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Cleared so that a later failure cannot open sign-in again without a new connect(...,
		// true).
		_showSignIn = false;
	    Log.d("", "onConnected: " + connectionHint);
	    // Every successful connection, including the reconnect after sign-in, pushes a fresh
	    // backup.
	    upload();
	    NotificationCenter.instance().post("NOTI_GOOGLE_DRIVE_CHANGED_STATUS", null);
	}

	@Override
	public void onConnectionSuspended(int cause) {
	    Log.e("", "onConnectionSuspended: " + cause);
	    
	    NotificationCenter.instance().post("NOTI_GOOGLE_DRIVE_CHANGED_STATUS", null);
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The host activity must forward onActivityResult here; true means the result was
		// consumed. A cancelled sign-in does not match and returns false, leaving the client
		// disconnected.
		if ( requestCode == 2119 && resultCode == Activity.RESULT_OK )
		{
			if ( _apiClient.isConnected() == false && !_apiClient.isConnecting() )
			{
				_initConnect = true;
				_apiClient.connect();
			}
			return true;
		} else
			return false;
	}
	
	/**
	 * Gives one title per calendar day, built from the normalized current date through
	 * DayUtil.toString2. All uploads on the same day share the title, so uploadToBackupFolder
	 * overwrites that day's file instead of adding one.
	 */
	private String getFileName()
	{
		GregorianCalendar cur = new GregorianCalendar();
		DayUtil.nomalize(cur);
		String desc = DayUtil.toString2(cur);
		return "mcalendar - " + desc + ".txt";
	}
	
	public void upload()
	{
		// Returns without doing anything while there is no client or it isn't connected, as when
		// BackupCommon fires before sign-in.
		if ( _apiClient == null || _apiClient.isConnected() == false )
			return;
		try 
		{	
			String json = CalendarAdapter.instance().toJson();
			// throws if the data is not valid JSON, so nothing is uploaded
			new JSONObject(json);
			if ( json != null && json.length() > 0 )
				uploadToBackupFolder(json);
		} 
		catch (Exception e) {
		}
	}
	
	/**
	 * Blocks on await(), so it is only called from worker code. It returns the DriveId of the
	 * first root child that is a folder titled "mcalendar_backup", or null when the listing fails
	 * or there is no match.
	 */
	private DriveId getFolderId()
	{
		DriveApi.MetadataBufferResult result = Drive.DriveApi.getRootFolder(_apiClient)
				.listChildren(_apiClient).await();
	
		if ( result.getStatus().isSuccess() == false )
			return null;

		MetadataBuffer buffer = result.getMetadataBuffer();		
		int nCount = buffer.getCount();
		for(int i = 0 ; i < nCount ; ++i )
			Log.e("", buffer.get(i).getTitle());
		
		DriveId id = null;
		for(int i = 0 ; i < nCount ; ++i)
		{
			Metadata metaData = buffer.get(i);			
			if ( metaData.isFolder() && metaData.getTitle().equals("mcalendar_backup") )
			{
				id = metaData.getDriveId();
				break;
			}
		}
		
		// The DriveId is read out before the buffer is released, and release failures are ignored.
		try {
			buffer.release();
			buffer.close();
		} catch (Exception e) {
		}
		
		return id;
	}
	
	/**
	 * In the background, lists the backup folder and writes the data over the first child titled
	 * with today's name. Every other outcome falls through to create: a failed listing, no match,
	 * no match that opens, or an exception.
	 */
	private void uploadToBackupFolder(String json) {
		
		if ( _apiClient.isConnected() == false )
			return;
		    
		Log.d("", "Google Drive Upload !!"); 
		
		final String data = json;
		
		Util.callAsync(new Util.AsyncDelegate() {			
			@Override
			public void result(Object result) {
				
			}
			
			@Override
			public Object run() {
			
				try {
					
					DriveId folderId = getFolderId();					
					DriveApi.MetadataBufferResult result = Drive.DriveApi.getFolder(_apiClient, folderId)
						.listChildren(_apiClient).await();
					// A failed listing goes straight to create, which looks up the folder again
					// and creates it if needed.
					if ( result.getStatus().isSuccess() == false ) {
						create(data);
						return null;
					}
				
					MetadataBuffer buffer = result.getMetadataBuffer();
					
					int nCount = buffer.getCount();
					for(int i = 0 ; i < nCount ; ++i )
						Log.e("", buffer.get(i).getTitle());
					
					String fileName = getFileName();									
					
					// overwrite today's backup file if it already exists
					for ( int i = 0 ; i < nCount ; ++i)
					{												
						Metadata metaData = buffer.get(i);
						if ( metaData.getTitle().equals(fileName) == false )
							continue;
							
						DriveFile file = Drive.DriveApi.getFile(_apiClient, metaData.getDriveId());
						DriveApi.DriveContentsResult contentsResult = file.open(_apiClient, DriveFile.MODE_WRITE_ONLY, null).await();
						// A match that won't open is skipped. If no match opens, the loop ends and
						// create adds a new file with the same title.
						if ( !contentsResult.getStatus().isSuccess() )
							continue;
						
						OutputStream outputStream = contentsResult.getDriveContents().getOutputStream();
				        try {
				            outputStream.write(data.getBytes("UTF-8"));
				            
				            // A null change set leaves the file's metadata unchanged; await blocks
				            // until the new contents are committed.
				            contentsResult.getDriveContents()
				                .commit(_apiClient, null).await();							
				        } catch (Exception e) {
				        	e.printStackTrace();
				        	toast(e.getLocalizedMessage());
						} finally {
				            outputStream.close();        
				        }
			
			            Log.e("", "Update !!");
			            try {
							buffer.release();
							buffer.close();
						} catch (Exception e) {
						}
			            // Returns after the first file written. The return value is ignored
			            // because result() does nothing.
			            return null;						
					}
					
					try {
						buffer.release();
						buffer.close();
					} catch (Exception e) {
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Reached when no file has today's title or when an exception was caught above.
				create(data);
				return null;
			}
		});		
	}
	
	/** create and the upload run on a worker thread, which cannot show a toast itself. */
	private void toast(final String text)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(_context, text, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Runs on the worker thread and ends at the first failure, reporting it through toast.
	 */
	private void create(String data)
	{
		try {
		
			// When the folder is missing it is created in the root first, so the first backup also
			// creates "mcalendar_backup".
			DriveId folderId = getFolderId();
			if ( folderId == null ) {
				MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
					.setTitle("mcalendar_backup")
					.build();
				DriveFolder.DriveFolderResult folderResult = Drive.DriveApi.getRootFolder(_apiClient)
						.createFolder(_apiClient, changeSet).await();
				
				if ( folderResult.getStatus().isSuccess() )
					folderId = folderResult.getDriveFolder().getDriveId();				
				else {
					toast(folderResult.getStatus().getStatusMessage());
					return;
				}
			}
			
			if ( folderId == null )
				return;
			
			MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
				.setTitle(getFileName())
				.setMimeType("text/plain")
				.build();
			
			DriveFolder.DriveFileResult result = Drive.DriveApi.getFolder(_apiClient, folderId)
					.createFile(_apiClient, changeSet, null).await();
			if ( result.getStatus().isSuccess() == false ) {
				toast(result.getStatus().getStatusMessage());
				return;
			}
			
			DriveFile file = null;
			DriveApi.DriveContentsResult contentsResult = null;
			try {
				
				file = result.getDriveFile();
				// The new file is opened write-only; opening failures show their status message
				// and stop.
				contentsResult = file.open(_apiClient, DriveFile.MODE_WRITE_ONLY, null).await();
				
				if ( !contentsResult.getStatus().isSuccess() ) {
					toast(contentsResult.getStatus().getStatusMessage());
					return;
				}				
			}
			catch (Exception e) {				
				e.printStackTrace();
				toast(e.getLocalizedMessage());
				return;
			}
		
			OutputStream outputStream = contentsResult.getDriveContents().getOutputStream();
			try {
				outputStream.write(data.getBytes("UTF-8"));
				// The same change set used at creation (title and text/plain type) is passed again
				// with the commit.
				contentsResult.getDriveContents()
					.commit(_apiClient, changeSet).await();
			} catch (Exception e) {
				e.printStackTrace();
				toast(e.getLocalizedMessage());
			} finally {
				outputStream.close();
			}			
			Log.e("", "Create !!");
		} catch (Exception e) {
			e.printStackTrace();
			toast(e.getLocalizedMessage());
		}	
	}
	
	/**
	 * Pairs a file title with its DriveId; list order matches the picker's item order, so the
	 * clicked index picks the file.
	 */
	class FileItem
	{
		public String 	name;
		public DriveId 	id;
		
		public FileItem(String name_, DriveId id_)
		{
			name = name_;
			id = id_;
		}		
	}
	
	/**
	 * Lists the backup folder in the background, then shows a picker in result(). A choice is
	 * passed to merge, which calls the listener. The listener is never called when the list is
	 * empty or null (a toast shows instead) or when the dialog is cancelled.
	 */
	public void getJson(final OnJsonReceiveListener listener) {
			
		Util.callAsync(new Util.AsyncDelegate() {			
			@Override
			public void result(Object result) {
				
				try {
					// run returns either an ArrayList<FileItem> or null, so this unchecked cast
					// holds; null falls to the "not found" toast.
					final ArrayList<FileItem> files = (ArrayList<FileItem>)result;					
					if ( files != null && files.size() > 0 )
					{
						// An AlertDialog needs an activity context, so it uses
						// Common.getActivity() rather than _context.
						AlertDialog.Builder b = new AlertDialog.Builder(Common.getActivity());
						String []	items = new String[files.size()];
						for(int i = 0 ; i < files.size() ; ++i)
							items[i] = files.get(i).name;
						b.setTitle(R.string.select_backup_file_title);
						b.setItems(items, new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									
									FileItem item = files.get(which);
									merge(item.id, listener);
								} catch (Exception e) {
									e.printStackTrace();
								}								
							}
						});
						b.setNegativeButton(android.R.string.cancel, null);
						b.create().show();
						
					} else {
						Toast.makeText(_context, R.string.not_found_backup_file, Toast.LENGTH_LONG).show();						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public Object run() {
			
				try {
					DriveId folderId = null;
					// Repeats the lookup in getFolderId: the first root folder titled
					// "mcalendar_backup".
					DriveApi.MetadataBufferResult result = Drive.DriveApi.getRootFolder(_apiClient)
						.listChildren(_apiClient).await();
					
					if ( result.getStatus().isSuccess() ) {
						MetadataBuffer buffer = result.getMetadataBuffer();
						int nCount = buffer.getCount();
						for(int i = 0 ; i < nCount ; ++i)
							Log.e("", buffer.get(i).getTitle());
						for(int i = 0 ; i < nCount ; ++i)
						{
							Metadata metaData = buffer.get(i);			
							if ( metaData.isFolder() && metaData.getTitle().equals("mcalendar_backup") )
							{
								folderId = metaData.getDriveId();
								break;
							}
						}
						try {
							buffer.release();
							buffer.close();
						} catch (Exception e) {
						}
					}
										
					// Lists the direct children of the folder found above.
					result = Drive.DriveApi.getFolder(_apiClient, folderId)
						.listChildren(_apiClient).await();
					if ( result.getStatus().isSuccess() == false )
						return null;
				
					MetadataBuffer buffer = result.getMetadataBuffer();
					int nCount = buffer.getCount();
					ArrayList<FileItem> files = new ArrayList<FileItem>();
					for ( int i = 0 ; i < nCount ; ++i)
					{												
						Metadata metaData = buffer.get(i);
						Log.e("", metaData.getTitle());
						// Every child is listed in the listing's order, with no filter by title or
						// type.
						files.add(new FileItem(metaData.getTitle(), metaData.getDriveId()));
					}
					try {
						buffer.release();
						buffer.close();
					} catch (Exception e) {
					}
					
					return files;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
	}
	
	/**
	 * Reads the chosen file in the background and parses it in result(). If the string is null
	 * (open failed) or malformed, the JSONObject constructor throws and the listener receives
	 * null.
	 */
	private void merge(final DriveId id, final OnJsonReceiveListener listener)
	{
		Util.callAsync(new Util.AsyncDelegate() {			
			@Override
			public void result(Object result) {
				try {
					String json = (String)result;
					listener.onResult(new JSONObject(json));
				} catch (Exception e) {
					e.printStackTrace();
					try {
						listener.onResult(null);
					} catch (Exception e2) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public Object run() {
				String json = null;
				DriveFile file = Drive.DriveApi.getFile(_apiClient, id);
				DriveApi.DriveContentsResult contentResult = file.open(_apiClient, DriveFile.MODE_READ_ONLY, null).await();
				if ( contentResult.getStatus().isSuccess() )
				{
					// Starts as an empty string, so a read error leaves "" and parsing fails,
					// sending null to the listener.
					json = "";
					DriveContents driveContents = contentResult.getDriveContents();
					BufferedReader reader = new BufferedReader(new InputStreamReader(driveContents.getInputStream()));
				    StringBuilder builder = new StringBuilder();
				    String line;
				    try {
						// Lines are joined without separators. This is harmless for JSON, which
						// cannot hold raw line breaks inside its strings.
						while (( line = reader.readLine()) != null) {
						    builder.append(line);						  
						}
						json = builder.toString();						
					} catch (IOException e) {
						Log.e("", "IOException while reading from the stream", e);
					} finally {
						try {
							reader.close();
						} catch (IOException e) {
						}
						// The contents were opened read-only, so they are discarded rather than
						// committed.
						driveContents.discard(_apiClient);
					}
				}
				return json;
			}
		});	
	}
	
	public void restore() 
	{		
		// While _pendingCheck is true, restore returns immediately.
		if ( _pendingCheck )
			return;
		
		getJson(new OnJsonReceiveListener() {
			
			@Override
			public void onResult(JSONObject json) {
				if ( json != null )
					handleCheck(json);
				// Reset after every result, whether or not a backup was received.
				_pendingCheck = false;
			}
		});
	}
	
	/**
	 * Decides what to do with a downloaded backup. If the backup has no periods and no events
	 * while local data has some, it uploads the local data instead. Otherwise it asks before
	 * replacing local data when a non-empty list's timestamp differs from the local one, and
	 * otherwise reports that there is nothing to restore.
	 */
	private void handleCheck(final JSONObject json)
	{
		try 
		{			
			int		count_periods = CalendarAdapter.instance().getCountPeriods();
			int		count_events = CalendarAdapter.instance().getCountEvents();
			// A missing key makes getLong or getJSONArray throw. The catch below then only logs
			// it, and nothing is shown.
			long	periods_date = json.getLong("periods_date");
			long	events_date = json.getLong("events_date");
			
			JSONArray periods = json.getJSONArray("periods");
			JSONArray events = json.getJSONArray("events");			
			
			long	periods_date_local = CalendarAdapter.instance().getPeriodsManager().lastModified();
			long	events_date_local = CalendarAdapter.instance().getEventsManager().lastModified();

			// Example: a backup with 0 periods and 0 events against 3 local events uploads the
			// local data and shows no dialog.
			if ( periods.length() == 0 && events.length() == 0 &&
				 (count_periods > 0 || count_events > 0) )
			{			
				upload();
				return;
			}
			
			// Example: 5 backup periods whose periods_date differs from local give bDiff = true.
			// Empty lists never count, whatever their timestamps.
			boolean bDiff = false;
			if ( periods.length() > 0 && periods_date != periods_date_local )
				bDiff = true;
			if ( events.length() > 0 && events_date != events_date_local )
				bDiff = true;
			
			final Context context = Common.getActivity();
			
			if ( bDiff ) {			
				String text = CalendarAdapter.instance().descFromJson(json);			
				AlertDialog.Builder b = new AlertDialog.Builder(context);
				b.setTitle(R.string.restore_title);
				b.setMessage(context.getString(R.string.restore_message, text));				
			
				b.setNegativeButton(android.R.string.cancel, null);
				b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
				{					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Replacing happens only on OK, with the same JSONObject that was
						// summarized by descFromJson.
						CalendarAdapter.instance().fromJson(json);
						Toast.makeText(context, R.string.restore_done, Toast.LENGTH_LONG).show();
					}
				});			
			
				b.create().show();			
				return;
			}
		
			// Reached when the backup's dates match local ones, or when both backup lists and
			// local data are empty.
			Toast.makeText(context, R.string.restore_none, Toast.LENGTH_LONG).show();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
