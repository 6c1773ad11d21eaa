/*
 * Stores periods as begin and end date numbers in an SQLite table and mirrors them in a list of
 * DaySection that is sorted by begin day after each new range and each sync. addMensDay decides
 * whether a marked day extends an existing range or opens a new one. It writes the table through
 * insert or modify and changes the list to match. Most writes trigger BackupCommon.backup, and
 * getCycles and getPeriods build per-month statistics from the list.
 */
package com.velbevan.mcalendar.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velbevan.mcalendar.backup.BackupCommon;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * M Calendar
 * com.velbevan.mcalendar.data : PeriodDBManager
 * 
 */
public class PeriodDBManager extends SQLiteOpenHelper
{
	Context						_context;
	/**
	 * The loops in addMensDay and getCycles read this list in order, so they depend on it being
	 * sorted by beginDay.
	 */
	ArrayList<DaySection>		_arrPeriod;
	
	
	public PeriodDBManager(Context context, String dbFile) {
		super(context, dbFile, null, 1);
		_context = context;
		_arrPeriod = new ArrayList<DaySection>();

	}

	/**
	 * 생리 데이타 테이블 생성
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try
		{
			db.execSQL("Create Table [period](begin_day int, end_day int);");
			db.execSQL("Create Index i_begin_day on [period](begin_day);");
			db.execSQL("Create Index i_end_day on [period](end_day);");
		}catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public ArrayList<DaySection> getList()
	{
		if(_arrPeriod == null)
		{
			_arrPeriod = new ArrayList<DaySection>();
		}
		
		return _arrPeriod;
	}
	
	/**
	 * Plain insert with no existence check, since the period table has no unique index. A backup
	 * follows each attempt that did not throw.
	 */
	private boolean insert(DaySection section)
	{
		boolean ok = false;
		try
		{
			ContentValues values = new ContentValues();
			values.put("begin_day", DayUtil.number(section.beginDay));
			values.put("end_day", DayUtil.number(section.endDay));
			
			ok = (getWritableDatabase().insert("[period]", null, values) != -1);
			
			// backup 
			BackupCommon.backup(_context);
		}catch(Exception e)
		{
		}
		
		return ok;
	}
	
	public boolean insert(int begin, int end)
	{
		boolean ok = false;
		try
		{
			ContentValues values = new ContentValues();
			values.put("begin_day", begin);
			values.put("end_day", end);
			
			ok = (getWritableDatabase().insert("[period]", null, values) != -1);
			
			// backup 
			BackupCommon.backup(_context);
		}catch(Exception e)
		{
		}
		
		return ok;
	}
	
	/**
	 * Finds the row by the old begin day, so callers pass a clone of beginDay taken before they
	 * change the section.
	 */
	private void modify(Calendar beginDay, DaySection section)
	{
		try
		{
			String sql = "Update [period] Set begin_day=" + DayUtil.number(section.beginDay)
					+ ", end_day=" + DayUtil.number(section.endDay)
					+ " Where begin_day=" + DayUtil.number(beginDay) + ";";
			getWritableDatabase().execSQL(sql);
			
			// backup 
			BackupCommon.backup(_context);
		}catch(SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes every row with this begin day.
	 */
	private void remove(DaySection section)
	{
		try
		{
			String sql = "Delete From [period] Where begin_day=" + DayUtil.number(section.beginDay) + ";";
			getWritableDatabase().execSQL(sql);
			
			// backup 
			BackupCommon.backup(_context);
		}catch(SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * A begin mark first looks for a stored range that starts after nextDay(date, duration); if
	 * one exists, a separate range is opened. Otherwise the first range in list order that starts
	 * after the date or contains it has its begin moved to the date. An end mark moves the end of
	 * the last range that ends before the date or contains it. Only a begin mark can create a
	 * range, so an end mark with no such range returns false.
	 */
	public boolean addMensDay(Calendar date, boolean isBegin, int setting_mens_duration)
	{
		DayUtil.nomalize(date);
		int duration = setting_mens_duration;
		// Non-positive durations fall back to 4, so a new range then ends at nextDay(date, 3).
		if(duration < 1) duration = 4;
		
		if(_arrPeriod == null)
		{
			_arrPeriod = new ArrayList<DaySection>();
		}
		
		if(isBegin)
		{		
			int leftIndex = -1;
			for(int i=0;i<_arrPeriod.size();i++)
			{
				DaySection section = _arrPeriod.get(i);
				if(DayUtil.compare(section.beginDay, DayUtil.nextDay(date, duration)) > 0)
				{
					leftIndex = i;
					break;
				}
			}
			boolean enable = false;
			if(leftIndex >= 0)
			{
				DaySection section = _arrPeriod.get(leftIndex);
				if(DayUtil.dayLength(DayUtil.nextDay(date, duration), section.beginDay) > 0)
				{
					enable = true;
				}
			}
			if(enable == false)
			{
				for(int i=0;i<_arrPeriod.size();i++)
				{
					DaySection section = _arrPeriod.get(i);
					if(DayUtil.compare(section.beginDay, date) > 0 || section.isContain(date) == true)
					{
						// The old begin is cloned before it is overwritten because modify finds
						// the row by that value. The list is changed in place and not re-sorted.
						Calendar t = (Calendar)section.beginDay.clone();
						section.beginDay = date;				
						modify(t, section);
						return true;
					}
				}
			}
		}
		else
		{
			for(int i=_arrPeriod.size()-1;i>=0;i--)
			{
				DaySection section = _arrPeriod.get(i);
				if(DayUtil.compare(section.endDay, date) < 0 || section.isContain(date) == true)
				{
					Calendar t = (Calendar)section.beginDay.clone();
					section.endDay = date;				
					modify(t, section);
					return true;
				}
			}
		}
		
		DaySection section = new DaySection();

		if(isBegin)
		{
			section.beginDay = date;
			section.endDay = DayUtil.nextDay(date, duration - 1);
			// The list grows only if the row was written, and it is then re-sorted to restore
			// begin order.
			if(this.insert(section))
			{
				_arrPeriod.add(section);
				sortDaySection();
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		
		
		return true;
	}

	/**
	 * Removes the first range whose begin (or end, when beginDay is false) equals the date, first
	 * from the list and then from the table.
	 */
	public boolean removeMensDay(Calendar date, boolean beginDay)
	{
		DayUtil.nomalize(date);
		
		for(int i=0;i<_arrPeriod.size();i++)
		{
			DaySection section = _arrPeriod.get(i);
			if(beginDay == true && DayUtil.compare(section.beginDay, date) == 0)
			{
				_arrPeriod.remove(i);
				remove(section);
				return true;
			}
			else if(beginDay == false && DayUtil.compare(section.endDay, date) == 0)
			{
				_arrPeriod.remove(i);
				remove(section);
				return true;	
			}
		}
		
		return false;
	}
	
	/**
	 * An out-of-range index is caught and logged, which leaves both the list and the table
	 * unchanged.
	 */
	public void remove(int index)
	{
		try
		{
			DaySection section = _arrPeriod.get(index);
			_arrPeriod.remove(index);
			remove(section);
		}
		catch(Exception e)
		{e.printStackTrace();}
	}
	
	/**
	 * Unlike the single-row writes, this makes no backup call.
	 */
	public void removeAll()
	{
		try
		{
			String sql = "Delete From [period];";
			getWritableDatabase().execSQL(sql);
			_arrPeriod.clear();
		}catch(SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	private void sortDaySection()
	{
		Collections.sort(_arrPeriod, new Comparator<DaySection>()
				{

					@Override
					public int compare(DaySection lhs, DaySection rhs) {
						return DayUtil.compare(lhs.beginDay, rhs.beginDay);
					}
					
				});
	}

	/**
	 * Rebuilds the list from the table in begin_day order, then sorts it with DayUtil.compare so
	 * it matches the order sortDaySection uses.
	 */
	public void sync()
	{
		try
		{
			if(_arrPeriod == null) _arrPeriod = new ArrayList<DaySection>();
			_arrPeriod.clear();
			Cursor c = getReadableDatabase().query("[period]", null, null, null, null, null, "begin_day asc");
			while(c.moveToNext())
			{
				int begin_day = c.getInt(0);
				int end_day = c.getInt(1);
				DaySection section = new DaySection();
				section.beginDay = DayUtil.dateWithNumber(begin_day);
				section.endDay = DayUtil.dateWithNumber(end_day);
				_arrPeriod.add(section);				
			}
			c.close();
			this.sortDaySection();
		}
		catch(Exception e) {e.printStackTrace();}
	}

	public int count()
	{
		int count = 0;
		try
		{
			Cursor c = getReadableDatabase().rawQuery("Select count(*) From [period];", null);
			if(c.moveToNext())
			{
				count = c.getInt(0);
			}
			c.close();
		}catch(Exception e)
		{}
		return count;
	}
	
	// for backup
	public JSONArray toJson()
	{
			
		// Backup export of the raw begin and end numbers. Unlike count, a failing query here is
		// not caught and reaches the caller.
		JSONArray ja = new JSONArray();
		Cursor c = getReadableDatabase().query("[period]", null, null, null, null, null, "begin_day asc");
		while(c.moveToNext())
		{
			int begin = c.getInt(0);
			int end = c.getInt(1);
			try
			{
				JSONObject jo = new JSONObject();
				jo.put("begin", begin);
				jo.put("end", end);
				ja.put(jo);
			}catch(Exception e)
			{}
		}
		c.close();
		return ja;
	}
	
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
	 * Twelve slots, January at 0. Each slot holds the days from the previous range's begin to the
	 * begin of a range that starts in that month, and a later range in the same month overwrites
	 * an earlier one. The result is a fixed-size list.
	 */
	public List<Integer> getCycles(int nYear) {
		
		if(_arrPeriod == null) _arrPeriod = new ArrayList<DaySection>();
		
		Integer arrResult[] = new Integer[12];
		for(int i=0; i< arrResult.length;i++) {
			arrResult[i] = 0;
		}
		for (int i = 0; i < _arrPeriod.size(); i++) {
			DaySection section = _arrPeriod.get(i);
			int nCurrentYear = section.beginDay.get(Calendar.YEAR) ;
			int nMonth = section.beginDay.get(Calendar.MONTH);
			if(nCurrentYear == nYear) {
				try
				{
					// the first section has no predecessor; the lookup throws and the month stays 0
					DaySection sectionPre = _arrPeriod.get(i-1);
					int nDayFrom = DayUtil.dayLength(sectionPre.beginDay, section.beginDay);
					arrResult[nMonth] = nDayFrom ;
				}
				catch(Exception e)
				{
					
				}

			}
		}
		return  Arrays.asList(arrResult);
	}
	
	/**
	 * Same layout as getCycles, but each slot holds a range's inclusive length.
	 */
	public List<Integer> getPeriods(int nYear) {
		if(_arrPeriod == null) _arrPeriod = new ArrayList<DaySection>();
		
		Integer arrResult[] = new Integer[12];
		for(int i=0; i< arrResult.length;i++) {
			arrResult[i] = 0;
		}
		for (int i = 0; i < _arrPeriod.size(); i++) {
			DaySection section = _arrPeriod.get(i);
			int nCurrentYear = section.beginDay.get(Calendar.YEAR) ;
			int nMonth = section.beginDay.get(Calendar.MONTH);
			if(nCurrentYear == nYear) {
				try
				{
					
					int nDayFrom = DayUtil.dayLength(section.beginDay, section.endDay);
					// If dayLength gives 4 for a range, the slot holds 5 because both ends count.
					arrResult[nMonth] = nDayFrom + 1 ;
				}
				catch(Exception e)
				{
					
				}

			}
		}
		return  Arrays.asList(arrResult);
	}
}
