/*
 * Keeps calendar events in an SQLite table of text date, type and memo columns and mirrors them in
 * an in-memory map from integer date key to DayEvents. loadDataFromDB and sync rebuild that map
 * from the table. addDay and removeDay write the table first and then patch the map, while the
 * bulk and string-typed insert paths write only the table. Each row's type is a class name that
 * reflection turns back into a Day object. Most writes end with BackupCommon.backup, and a
 * password-change notification is observed from construction until finalize.
 */
package com.velbevan.mcalendar.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velbevan.mcalendar.backup.BackupCommon;
import com.velbevan.mcalendar.data.day.Day;
import com.bralatix.util.NotificationCenter;
import com.bralatix.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * M Calendar
 * com.velbevan.mcalendar.data : EventDBManager
 * 
 */
public class EventDBManager extends SQLiteOpenHelper
{
	/**
	 * Passed to each BackupCommon.backup call that follows a write.
	 */
	Context		_context;
	// 히스토리데이타
	SortedMap<Integer, DayEvents>	_events;	// 모든 이력
	
	public void loadDataFromDB()
	{
		try
		{
			Cursor c = getReadableDatabase().query("[event]", null, null, null, null, null, "[date] asc");
			if(_events == null)
			{
				_events = new TreeMap<Integer, DayEvents>();
			}
			_events.clear();
			String pwd = CalendarAdapter.instance().encryptKey;
			while(c.moveToNext())
			{
				// Each column is decrypted with the key held by CalendarAdapter; a null date or
				// type means the row could not be decrypted with that key.
				String date = Util.decryptString(c.getString(0),pwd);
				String type = Util.decryptString(c.getString(1),pwd);
				String memo = Util.decryptString(c.getString(2),pwd);
				// The plain columns are used only when the raw date parses as an integer;
				// otherwise continue drops the row entirely.
				try{
					if(date == null || type == null)
					{
					// fall back to unencrypted rows
					int i = Integer.parseInt(c.getString(0));
					date = c.getString(0);
					type = c.getString(1);
					memo = c.getString(2);
					}
				}catch (Exception e) {
					continue;
				}
				try
				{
					int i_date = Integer.parseInt(date);
					// The type column holds a fully qualified class name; the class needs an
					// accessible no-argument constructor and must be a Day, or the row is logged
					// and skipped.
					Class<?> clz = Class.forName(type);
					Day day = (Day)clz.newInstance();
					day.memo = memo;
                    if (date.length() > 0)
                    {
						// Several Day types can share one date, so events are grouped into one
						// DayEvents per date key.
						DayEvents events = _events.get(i_date);
						if(events == null)
						{
							events = new DayEvents();
						}
						events.addEvent(day);
						_events.put(i_date, events);
                    }
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			c.close();
		}
		catch(Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Bulk import: writes every Day of the given map into the table in one transaction, skips any
	 * date and type pair already stored, then runs one backup. The cache is not touched, so the
	 * new rows appear only after a reload.
	 */
	public void addDataToDB(SortedMap<Integer, DayEvents> events_)
	{
		if(events_ == null) return;
		if(events_.size() == 0) return;
		try
		{
			// The inner catches swallow per-row and loop errors, so setTransactionSuccessful is
			// still reached and the rows written so far are committed.
			getWritableDatabase().beginTransaction();
			if(events_ != null)
			{					
				// One ContentValues is reused; each insert overwrites all three keys, so no value
				// carries over from the previous row.
				ContentValues values = new ContentValues();
				try
				{
					
					for(Iterator<Integer> it = events_.keySet().iterator(); it.hasNext(); )
					{
						Integer key = it.next();
						DayEvents events = events_.get(key);
						if(events != null)
						{						
							for(int i=0;i<events.size();i++)
							{
								try{
									Day d = events.get(i);
									String type = d.getClass().getName();
									// This per-row check on date and type matches the unique index
									// on those columns, so a duplicate is skipped instead of
									// making the insert fail.
									String sql = "Select count(*) From [event] Where [date]='" + key.toString() + "' And [type]='" + type + "';";
									Cursor c = getReadableDatabase().rawQuery(sql, null);
									if(c.moveToNext() && c.getInt(0) > 0)
									{
										c.close();
									}else
									{
										c.close();
										values.put("date", key.toString());
										values.put("type", d.getClass().getName());
										values.put("memo", d.memo);
										getWritableDatabase().insert("[event]", null, values);
									}
								}catch(Exception e)
								{}
							}
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			getWritableDatabase().setTransactionSuccessful();
		}catch(SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs even after an exception; if setTransactionSuccessful was not reached, the
			// transaction rolls back.
			getWritableDatabase().endTransaction();
		}
		// Runs after the transaction has ended, also when it rolled back.
		BackupCommon.backup(_context);
	}	
	
	public EventDBManager(Context context, String dbFile) {
		super(context, dbFile, null, 1);
		_context = context;
		// After this call, a NotificationPasswordChange post invokes notificationPasswordChange by
		// name; finalize removes the registration.
		NotificationCenter.instance().addObserver("NotificationPasswordChange", this, "notificationPasswordChange");
	}
	
	public void finalize()
	{
		NotificationCenter.instance().removeObserver(this);
	}

	/**
	 * 히스토리 데이타 테이블 생성
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Other methods read columns by position (0 date, 1 type, 2 memo), so this order matters.
		// The unique index on date and type lets each Day class appear at most once per date.
		db.execSQL("Create Table [event]([date] String, [type] String, [memo] String);");
		db.execSQL("Create Index i_date on [event](date);");
		db.execSQL("Create Index i_type on [event](type);");
		db.execSQL("Create Unique Index i_date_type on [event](date,type);");
		
		onPasswordChanged("");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * 일반적으로  기존이력을 가져오는 함수 일자 기준 순서로 오름 차순으로 정렬
	 */
	public SortedMap<Integer, DayEvents> getData()
	{
		// Returns the live map, not a copy, so a caller's changes alter the cache.
		if(_events == null) _events = new TreeMap<Integer, DayEvents>();
		
		return _events;
	}
	
	/**
	 * Returns true only when no row with this date and type existed and the insert returned a row
	 * id; any exception gives false. The backup runs only on the insert branch.
	 */
	private boolean insert(String date, Day day, String memo)
	{
		boolean ok = false;
		try
		{
			String type = day.getClass().getName();
			String sql = "Select count(*) From [event] Where [date]='" + date + "' And [type]='" + type + "';";
			Cursor c = getReadableDatabase().rawQuery(sql, null);
			if(c.moveToNext() && c.getInt(0) > 0)
			{
				ok = false;
				c.close();
			}
			else
			{
				c.close();
				
				ContentValues values = new ContentValues();
				values.put("date", date);
				values.put("type", type);
				values.put("memo", memo);
				
				ok = (getWritableDatabase().insert("[event]", null, values) != -1);
				
				// backup
				BackupCommon.backup(_context);
			}				
		}catch(Exception e)
		{
		}
		
		return ok;
	}
	
	/**
	 * Same check-then-insert as the Day variant, but takes the class name directly and binds date
	 * and type as query arguments.
	 */
	public boolean insert(String date, String type, String memo)
	{
		boolean ok = false;
		try
		{
			String sql = "Select count(*) From [event] Where [date]=? And [type]=?;";
			Cursor c = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(date), String.valueOf(type)});
			if(c.moveToNext() && c.getInt(0) > 0)
			{
				ok = false;
				c.close();
			}
			else
			{
				c.close();
				
				ContentValues values = new ContentValues();
				values.put("date", date);
				values.put("type", type);
				values.put("memo", memo);
				
				ok = (getWritableDatabase().insert("[event]", null, values) != -1);
				
				// backup
				BackupCommon.backup(_context);
			}				
		}catch(Exception e)
		{
		}
		
		return ok;
	}
	
	/**
	 * Deletes the row for this date and class name; the backup runs even if the delete threw.
	 */
	private void remove(String date, String type)
	{
		try
		{
			String sql = "Delete From [event] Where [date]='" + date + "' And [type]='" + type + "';";
			getWritableDatabase().execSQL(sql);
		}catch(SQLException e)
		{
			e.printStackTrace();
		}	
		
		// backup
		BackupCommon.backup(_context);
	}
	
	/**
	 * The table is written first, and the cache changes only if that insert succeeded. A second
	 * Day of the same class on the same date therefore returns false and leaves the map as it was.
	 * A null memo is stored as an empty string, while day.memo itself stays null.
	 */
	public boolean addDay(Calendar date, Day day)
	{
		DayUtil.nomalize(date);
		if(_events == null) _events = new TreeMap<Integer, DayEvents>();
		// A date number n is stored as the text Integer.toString(n) and kept as n in the map, so
		// both forms refer to the same day.
		String key = Integer.toString(DayUtil.number(date));
		if(key.length() > 0)
		{
			int i_date = Integer.parseInt(key);
			
			// DB
			if(insert(key, day, day.memo != null ? day.memo : ""))
			{
				DayEvents events = _events.get(i_date);
				if(events == null)
				{
					events = new DayEvents();
				}
				events.addEvent(day);	
				_events.put(i_date, events);
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Deletes from the table only when the cache holds events for that date, and drops a DayEvents
	 * from the map once it is empty. It returns true even when nothing matched.
	 */
	public boolean removeDay(Calendar date, Class<?> dayClass)
	{
		DayUtil.nomalize(date);
		String key = Integer.toString(DayUtil.number(date));
		if(key.length() > 0)
		{
			int i_date = Integer.parseInt(key);
			DayEvents events = _events.get(i_date);
			if(events != null)
			{
				events.removeEvent(dayClass);
				remove(key, dayClass.getName());
				if(events.size() == 0)
				{
					_events.remove(i_date);
				}
			}
		}
		else
		{
			return false;
		}
		
		return true;
	}
		
	/**
	 * Clears the table and the cache with no backup call.
	 */
	public void removeAll()
	{
		try
		{
			String sql = "Delete From [event];";
			getWritableDatabase().execSQL(sql);
			_events.clear();
		}catch(SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same rebuild as loadDataFromDB, but it reads every column as stored, with no decryption step
	 * and no fallback branch.
	 */
	public void sync()
	{
		try
		{
			Cursor c = getReadableDatabase().query("[event]", null, null, null, null, null, "[date] asc");
			if(_events == null)
			{
				_events = new TreeMap<Integer, DayEvents>();
			}
			_events.clear();
			while(c.moveToNext())
			{
				String date = c.getString(0);
				String type = c.getString(1);
				String memo = c.getString(2);
				try
				{
					int i_date = Integer.parseInt(date);
					Class<?> clz = Class.forName(type);
					Day day = (Day)clz.newInstance();
					day.memo = memo;
					if(date.length() > 0)
					{
						DayEvents events = _events.get(i_date);
						if(events == null)
						{
							events = new DayEvents();
						}
						events.addEvent(day);	
						_events.put(i_date, events);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			c.close();
		}
		catch(Exception e) {e.printStackTrace();}
	}	
	
	/**
	 * A null class counts every row; otherwise it counts rows whose type equals the class name.
	 * Any error gives 0.
	 */
	public int count(Class<?> clz)
	{
		int count = 0;
		try
		{
			if(clz == null)
			{
				// ALL
				Cursor c = getReadableDatabase().rawQuery("Select count(*) From [event];", null);
				if(c.moveToNext())
				{
					count = c.getInt(0);
				}
				c.close();				
			}
			else
			{
				String type = clz.getName();
				Cursor c = getReadableDatabase().rawQuery("Select count(*) From [event] Where [type]='" + type + "';", null);
				if(c.moveToNext())
				{
					count = c.getInt(0);
				}
				c.close();
			}
		}catch(Exception e)
		{
			
		}		
		return count;
	}
	
	public void onPasswordChanged(String password)
	{
	}
	
	@NotificationCenter.NotificationHandler
	public void notificationPasswordChange(Object userInfo)
	{
	}
	
	// backup 
	public JSONArray toJson()
	{
		// Backup export with one object per row, holding the raw date, type and memo strings in
		// date order. A failed row is skipped, and a failed query gives an empty or partial array.
		JSONArray ja = new JSONArray();
		try
		{
			Cursor c = getReadableDatabase().query("[event]", null, null, null, null, null, "date asc");
			if(c.moveToFirst())
			{
				do
				{
					String date = c.getString(0);
					String type = c.getString(1);
					String memo = c.getString(2);
					try
					{
						JSONObject jo = new JSONObject();
						jo.put("date", date);
						jo.put("type", type);
						jo.put("memo", memo);
						ja.put(jo);
					}catch(Exception e)
					{}
				}while(c.moveToNext());
			}
			c.close();
		}catch(Exception e)
		{
			
		}
		
		return ja;
	}
	
	/**
	 * Modification time of the database file in milliseconds, or 0 if it cannot be read.
	 */
	public long lastModified()
	{
		long time = 0;
		try
		{
			time = (new File(getReadableDatabase().getPath())).lastModified();
		}catch(Exception e) {}
		return time;		
	}


	/**
	 * Returns twelve counts of rows of the given class, one per month of the year, with January at
	 * index 0.
	 */
	public List<Integer> getCount(Class<?> classType, int year) {
		Integer temp[] = new Integer[12];
		for(int i=0;i < temp.length;i++) {
			temp[i] = 0;
		}
		
		for(int i=0;i < temp.length;i++) {
			int count = 0;			
			// The bounds are built from the year, a two-digit month and "00". For 2024 and i = 0
			// they are 20240100 and 20240200, and December (i = 11) uses 20241200 to 20241300, so
			// no year rollover is needed.
			String monthStart = year +String.format("%02d",i+1)+ "00";
			String nextMonthStart = year +String.format("%02d",(i + 2))+ "00";
			Cursor cursor = getReadableDatabase().query("[event]", new String[]{"COUNT(*)"}, "type=? AND date >= ? AND date < ?", new String[]{classType.getName(), monthStart, nextMonthStart }, null, null, "date asc");
			if(cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			temp[i] = count; 
		}
		
		return new ArrayList<Integer>(Arrays.asList(temp));
	}
}
