/*
 * Keeps one shared calendar model that merges stored period sections and user events into per-day
 * lists of Day markers, and computes predicted days on request. load opens the period and event
 * stores, then makeDayEvents rebuilds the day map: first the days of each recorded period, then
 * fertile and ovulation days derived from each cycle, then the user's stored events.
 * dayEventsForDate reads that map and, unless told not to, adds predicted period, fertile and
 * ovulation days that repeat every averaged cycle length. After a successful store change the add
 * and remove wrappers rebuild the map, except where a flag asks them not to; addMensDay and
 * removeMensDay only write. setContext must run before load, since bitmaps, settings and the
 * stores all use the context.
 */
package com.velbevan.mcalendar.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.velbevan.mcalendar.R;
import com.velbevan.mcalendar.data.day.AvailableBeginDay;
import com.velbevan.mcalendar.data.day.AvailableDay;
import com.velbevan.mcalendar.data.day.AvailableEndDay;
import com.velbevan.mcalendar.data.day.Day;
import com.velbevan.mcalendar.data.day.LoveDay;
import com.velbevan.mcalendar.data.day.MensBeginDay;
import com.velbevan.mcalendar.data.day.MensDay;
import com.velbevan.mcalendar.data.day.MensEndDay;
import com.velbevan.mcalendar.data.day.MensPredictionDay;
import com.velbevan.mcalendar.data.day.OvulationDay;
import com.velbevan.mcalendar.setting.Setting;
import com.bralatix.util.NotificationCenter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarAdapter
{	
	/**
	 * Created eagerly and shared through instance(); it has no context until setContext is called.
	 */
	private static CalendarAdapter _adapter = new CalendarAdapter();
	
	
	EventDBManager _eventData;
	PeriodDBManager _periodsData;
	
	
	
	Context _context; 
	
	/**
	 * Begin of the fertile window for the last period section, set by makeOtherDay and used as the
	 * anchor for fertile and ovulation predictions; reset to null at the start of every rebuild.
	 */
	Calendar _lastAvailableBegin;
	/**
	 * Stored day markers keyed by DayUtil.number of the date: recorded period days, derived
	 * fertile and ovulation days and user events, but never predictions.
	 */
	SortedMap<Integer , ArrayList<Day>> _internalEvents = new TreeMap<Integer, ArrayList<Day>>();
	
	/**
	 * Loads the stores on first use; returns null if loading or reading the list throws.
	 */
	public ArrayList<DaySection> getPeriods()
	{
		ArrayList<DaySection> list = null;
		try
		{
			if(_periodsData == null)
			{
				load();
			}
			list = _periodsData.getList();
		}
		catch(Exception e)
		{
			
		}
		
		return list;
	}
	
	public PeriodDBManager getPeriodsManager()
	{
		return _periodsData;
	}
	
	public EventDBManager getEventsManager()
	{
		return _eventData;
	}
	
	public int getCountPeriods()
	{
		return _periodsData != null ? _periodsData.count() : 0;
	}
	
	public int getCountEvents()
	{
		return _eventData != null ? _eventData.count(null) : 0;
	}
	
	
	
	public void checkSetting()
	{
		if( _context == null ) return;
	}
	
	public void reloadSetting()
	{
		if(_context != null)
		{
			checkSetting();
		}
	}
	
	
	
	public static CalendarAdapter instance()
	{
		return _adapter;
	}
	
	/**
	 * Holds the "key_security_password" setting, reread whenever a password change is posted.
	 */
	public String encryptKey;
	/**
	 * Overlay images from assets; each stays null if its asset could not be opened or decoded.
	 */
	public Bitmap imageMens;
	public Bitmap imageMensNext;
	public Bitmap imageAvailable ;
	public Bitmap imageAvailableBegin ;
	public Bitmap imageAvailableEnd;
	public Bitmap imageOvulation;
	public Bitmap imageLove;
	public Bitmap imagePill;
	public Bitmap imageMemo;
	
	private void init()
	{
		encryptKey = Setting.getString(_context, "key_security_password", "");
		imageMens = loadBitmap("overlay_mens.png");
		imageMensNext = loadBitmap("overlay_mens_next.png");
		imageAvailable  = loadBitmap("overlay_available.png");
		imageAvailableBegin  = loadBitmap("overlay_available_begin.png");
		imageAvailableEnd = loadBitmap("overlay_available_end.png");
		imageOvulation = loadBitmap("overlay_ovulation.png");
		imageLove = loadBitmap("overlay_love.png");
		imagePill = loadBitmap("overlay_pill.png");
		imageMemo = loadBitmap("overlay_memo.png");
		
		
		NotificationCenter.instance().addObserver("NotificationPasswordChange", this, "notificationPasswordChange");
		
		
		reloadSetting();
	}
	
	/**
	 * Called by NotificationCenter when "NotificationPasswordChange" is posted; rereads the
	 * setting through the overload that takes no default.
	 */
	@NotificationCenter.NotificationHandler public void notificationPasswordChange(Object userInfo)
	{
		encryptKey = Setting.getString(_context, "key_security_password");
	}
	
	/**
	 * Requires _context to be set; returns null when the asset is missing or cannot be decoded,
	 * since every exception is swallowed.
	 */
	public Bitmap loadBitmap(String assetName)
	{
		Bitmap bm = null;
		final AssetManager mngr = _context.getResources().getAssets();
		try
		{
			InputStream is = mngr.open(assetName);
			bm = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch(Exception e)
		{
			
		}
		return bm;
	}
	
	/**
	 * Must be called before load or any method that reads settings, because all of them use
	 * _context.
	 */
	public void setContext(Context ctx)
	{
		_context = ctx;
		init();
	}
	
	/**
	 * Cycle length in days between the last two recorded starts, e.g. starts on days 100 and 128
	 * give 28; with one or no section it falls back to the period setting.
	 */
	private int lastPeriod()
	{
		int period;
		
		int count = _periodsData.getList().size();
		
		if( count <= 1 )
		{
			period = (int)Setting.getLong(_context, "key_mens_period");
		}
		else
		{
			DaySection s1 = _periodsData.getList().get( count - 2 );
			DaySection s2 = _periodsData.getList().get( count - 1 );
			period = DayUtil.dayLength( s1.beginDay , s2.beginDay );
		}
		return period;
	}
	
	/**
	 * Adds day to arrEvents when date falls on a repeat, every period days after lastBegin, of the
	 * range lastBegin..lastEnd, or of lastBegin alone when lastEnd is null. period must be above
	 * zero, since it is used as a modulus.
	 */
	private void addPredictionDay( Calendar date , Calendar lastBegin , Calendar lastEnd , Day day , int period , ArrayList<Day> arrEvents  )
	{
		// Skipping when a marker of the same class is already in the list keeps one prediction of
		// each kind per date.
		if( lastBegin == null || findMember( date , day.getClass() , arrEvents ) == true ) return;
		
		// Whole days since the epoch, by integer division of the milliseconds.
		final long dd_date = date.getTimeInMillis() / (1000 * 60 * 60 * 24);
		final long diffd_begin = lastBegin.getTimeInMillis() / (1000 * 60 * 60 * 24);
		final long diffd_end = lastEnd == null ? 0 : lastEnd.getTimeInMillis() / (1000 * 60 * 60 * 24);
		
		// The recorded range itself, and its begin day, are not predicted again.
		if( lastEnd != null && ( ( diffd_begin <= dd_date && dd_date <= diffd_end ) || dd_date == diffd_begin ) )
		{
			return;
		}
		long diffd = dd_date - diffd_begin;
		if( diffd < 0 ) return;
		
		// Example: begin day 100, end day 104, period 28: date 130 gives diffd 30, resd 2,
		// end_resd 102, inside 100..104, so it is added; date 133 gives resd 5 and is not.
		final long resd = diffd % period;
		final long end_resd = resd + diffd_begin;
		
		
		if( lastEnd == null )
		{
			// With no end, only exact multiples of period after the begin match, e.g. days 128 and
			// 156 for begin 100 and period 28.
			if(diffd_begin == end_resd)
			{
				arrEvents.add(day);
			}
		}
		else
		{
			if( diffd_begin <= end_resd && end_resd <= diffd_end )
			{
				arrEvents.add(day);
			}
		}
		
		
	}
	
	/**
	 * Returns the next period start after today and writes the cycle length used into average[0];
	 * firstEnableDay[0] and lastEnableDay[0] get the averaging window bounds in milliseconds. Each
	 * out value is written only when its array and first element are non-null, so callers pass a
	 * filled one-element array.
	 */
	public Calendar nextMensPredictionDay(Integer[] average, Long[] firstEnableDay, Long[] lastEnableDay)
	{
		// Setting value or 28, with zero or negative replaced by 28.
		int period = (int)Setting.getLong(_context, "key_mens_period", 28);
		if(period <= 0) 
			period = 28;							//default period of menstruation

		if(average != null && average[0] != null)
		{
			average[0] = period;
		}
		
		ArrayList<DaySection> arrPeriod = _periodsData.getList();
		if( arrPeriod == null || arrPeriod.size() == 0 )
		{
			return null;
		}

		GregorianCalendar nowDate = new GregorianCalendar();

		DayUtil.nomalize(nowDate);
		long now = nowDate.getTimeInMillis();
		
		// The setting picks the averaging window from val: 0 means no averaging, 1 is 93 days, up
		// to 5 for two years; it must stay within 0..5 to index val.
		int index = (int)Setting.getLong(_context, "key_mens_term_for_average", 1);
		int []val = {0, 31 * 3, 31 * 6, 31 * 9, 365, 365 * 2};
		int term = val[index];
		if(term < 0) 
			term = 0;

		DaySection last = null;
		 
		// Walks in list order and stops at the first section starting after today; last is the
		// section just before it, or null if the first already starts after today.
		for(int i = 0; i < arrPeriod.size(); i++)
		{
			DaySection section = arrPeriod.get(i);
			long time = section.beginDay.getTimeInMillis();
			
			if(time > now) break;
			last = section;
		}
		
		if(term > 0 && last != null && last.valid())
		{
			long t = last.beginDay.getTimeInMillis();
			if(lastEnableDay != null && lastEnableDay[0] != null)
				lastEnableDay[0] = t;
			// The window runs from term days before the last past start up to that start, both
			// ends included.
			t = t - ((long)term * 3600 * 24 * 1000);
			if(firstEnableDay != null && firstEnableDay[0] != null)
				firstEnableDay[0] = t;
			
			ArrayList<Calendar> term_period = new ArrayList<Calendar>();
			for(int i = 0; i < arrPeriod.size(); i++)
			{
				DaySection section = arrPeriod.get(i);
				long time = section.beginDay.getTimeInMillis();
				if(t <= time && time <= last.beginDay.getTimeInMillis())
					term_period.add(section.beginDay);
			}
			
			if(term_period.size() >= 2)
			{
				long total = 0;
				for(int i = 1; i < term_period.size(); i++)
				{
					Calendar c1 = term_period.get(i - 1);
					Calendar c2 = term_period.get(i);
					long cnt = c2.getTimeInMillis() - c1.getTimeInMillis();
					total += cnt;
				}
				// Mean gap in whole days, truncated: starts on days 0, 28 and 58 give gaps 28 and
				// 30, total 58, divided by 2 gives 29. Fewer than two starts in the window keep
				// the setting value.
				int days = (int)(total / (1000 * 3600 * 24) / ((long)term_period.size() - 1));
				period = days;
			}
		}
	
		if(average != null && average[0] != null)
		{
			average[0] = period;
		}
		
		
		// A recorded section starting after today is returned as is, the first such in list order.
		for( DaySection section : arrPeriod )
		{
			if(section.beginDay.getTimeInMillis() > now)
			{
				return section.beginDay;
			}
		}
		
		
		// Otherwise the next start is projected from the last section's start by the averaged
		// period.
		DaySection lastDaySection  = arrPeriod.get(arrPeriod.size() - 1);

		if(lastDaySection != null)
		{
			Calendar calendar = DayUtil.nextDay(lastDaySection.beginDay , period );
			
			long days = calendar.getTimeInMillis();
			if(days > now) return calendar;
			
			if(period > 0)
			{
				// Jumps past today in whole cycles: with period 28 and a projected start 40 days
				// before today, cnt is 1 and diff is 56, landing 16 days after today. The
				// 86400000L literal keeps the products in long arithmetic.
				long cnt = (now - days) / (period * 86400000L);
				long diff = (cnt + 1) * (period * 86400000L) / 86400000L;
				calendar = DayUtil.nextDay(calendar , diff );
				return calendar;
			}
		}
					
		return null;
	}
	
	/**
	 * Returns the markers for date, or null instead of an empty list. With exceptPrediction true
	 * only stored markers come back; otherwise predictions are appended to a copy, so the stored
	 * lists are never changed by this call.
	 */
	public ArrayList<Day> dayEventsForDate( Calendar date , boolean exceptPrediction )
	{
		if(date == null)
			return null;
		
		Integer keyDay = DayUtil.number(date);
		// A zero day number is treated as an invalid date.
		if( keyDay == 0 )
		{
			return null;
		}
		
		ArrayList<Day> arrEvents = null;
		ArrayList<Day> sub = _internalEvents != null ? _internalEvents.get( keyDay ) : null;
		
		if( sub != null )
		{
			arrEvents = new ArrayList<Day>( sub );
			if( exceptPrediction == true )
			{
				return arrEvents;
			}
		}
		else
		{
			if( exceptPrediction == true )
			{
				return null;
			}
			
			arrEvents = new ArrayList<Day>();
		}
		
		ArrayList<DaySection> arrPeriod = _periodsData.getList();
		Calendar lastMensBegin = null;
		Calendar lastMensEnd = null;
		
		if(arrPeriod != null && arrPeriod.size() > 0)
		{
			DaySection lastSection = arrPeriod.get( arrPeriod.size() - 1 );
			if(lastSection != null)
			{
				lastMensBegin = lastSection.beginDay;
				lastMensEnd = lastSection.endDay;
			}
		}
					
		// lastPeriod is only a starting value; nextMensPredictionDay overwrites it on every path
		// because average[0] is non-null.
		int period = lastPeriod();
		Integer[] average = new Integer[] {period};
		nextMensPredictionDay(average, null, null);
		period = average[0];
		
		int default_period = period;
		// A non-positive period would break the modulus in addPredictionDay, so only stored
		// markers are returned.
		if(default_period <= 0)
		{
			if(arrEvents.size() <= 0)
			{
				return null;
			}
			return arrEvents;			
		}
		
		    // The offsets mirror makeOtherDay: the fertile window starts at _lastAvailableBegin,
		    // ends five days later, covers days 1 to 4 in between, and ovulation falls on day 3.
		    addPredictionDay( date , lastMensBegin , lastMensEnd, new MensPredictionDay() , period , arrEvents);
			addPredictionDay( date , _lastAvailableBegin , null, new AvailableBeginDay() , period , arrEvents);
			addPredictionDay( date , DayUtil.nextDay( _lastAvailableBegin , 5 ) , null, new AvailableEndDay() , period , arrEvents);
			addPredictionDay( date , DayUtil.nextDay( _lastAvailableBegin , 1 ) , DayUtil.nextDay( _lastAvailableBegin , 4 ), new AvailableDay() , period , arrEvents);
			addPredictionDay( date , DayUtil.nextDay( _lastAvailableBegin , 3 ) , null, new OvulationDay() , period , arrEvents);
		
		if(arrEvents.size() <= 0)
		{
			return null;
		}
		return arrEvents;
	}
	
	
	/**
	 * Stores event under the day number of calendar unless a marker of the same class is already
	 * stored there, then re-sorts that day's list.
	 */
	public void addDayEvent( Calendar calendar , Day event )
	{
		Integer dayNumber = DayUtil.number( calendar );
		if( dayNumber == 0 )
		{
			return;
		}
		
		// findMember reads only stored markers, so predictions never block an add.
		if(findMember(calendar, event.getClass()) == true)
			return;
		
		ArrayList<Day> arrEvents = _internalEvents.get(dayNumber);
		if( arrEvents == null )
		{
			arrEvents = new ArrayList<Day>();
			_internalEvents.put( dayNumber , arrEvents );
		}
		
		arrEvents.add( event );
		
		// heavier days first
		Collections.sort( arrEvents ,  
			new Comparator<Day>()
			{
				@Override
				public int compare( Day lhs, Day rhs)
				{
					return ( lhs.weight() > rhs.weight() ? -1 : lhs.weight() < rhs.weight() ? 1 : 0);
				}
			});
	}
	
	
	/**
	 * Derives fertile and ovulation markers for each period section, then copies the user's stored
	 * events into the map. It runs after the period days are added, as makeDayEvents does.
	 */
	private void makeOtherDay()
	{
		final ArrayList<DaySection> arrPeriod = _periodsData.getList();
		if( arrPeriod == null )
		{
			return;
		}
		
		int c_available_prev = -3;
		int c_ovulation = -14;
		
		/////////////////////////////////////////////////////////////////////////
		
		
		final int defaultPeriod = (int)Setting.getLong(_context, "key_mens_period");
		int i;
		
		final int count = arrPeriod.size();
		
		// 배란일, 가능일은 이번 여성일 다음 여성일 기준
		int period = defaultPeriod;
		
		Integer[] average = new Integer[] {period};
		nextMensPredictionDay(average, null, null);
		period = average[0];
		
		for( i = 0 ; i < count ; ++i )
		{
			final DaySection section = arrPeriod.get( i );
			
			DaySection nextSection = i + 1 < count ? arrPeriod.get( i + 1 ) : null;
			
			// The cycle is counted back from the next recorded start, or, for the last section,
			// from its start plus the averaged period.
			Calendar nextMensDay = nextSection != null ? nextSection.beginDay : DayUtil.nextDay( section.beginDay , period );
			Calendar ovulationDay = DayUtil.nextDay( nextMensDay , c_ovulation );
			
			// Example: a next start on day 130 gives ovulation on day 116 and a fertile window of
			// days 113 to 118.
			Calendar availableDayBegin = DayUtil.nextDay( ovulationDay , c_available_prev );
			
			// Overwritten on every pass, so it ends as the window of the last section, which
			// dayEventsForDate uses for predictions.
			_lastAvailableBegin = availableDayBegin; 
			
			// 가능일 계산
			for( int j = 0 ; j <= 5 ; ++j )
			{
				Calendar now_cal = DayUtil.nextDay( availableDayBegin , j );
				
				AvailableDay available;
				
				if( j == 0 )
				{
					available = new AvailableBeginDay();
				}
				else if( j == 5 )
				{
					available = new AvailableEndDay();
				}
				else
				{
					available = new AvailableDay();
				}
				
				addDayEvent( now_cal, available );
								
				// 배란일 계산
				if( j == c_available_prev * -1 )
				{
					addDayEvent( now_cal , new OvulationDay() );
				}
			}
		}
		
		/////////////////////////////////////////////////////////////////////////
		
		SortedMap<Integer,DayEvents> calendarEvents = _eventData.getData();
		
		if( calendarEvents != null )
		{
			Iterator<Integer> keyUser = calendarEvents.keySet().iterator();
			while( keyUser.hasNext() )
			{
				Integer dateNumber = keyUser.next();
				DayEvents events = calendarEvents.get( dateNumber );
				if( events != null )
				{
					for( i = 0 ; i < events.size() ; ++i )
					{
						// User events go through addDayEvent, so a second event of the same class
						// on one date is dropped from the map.
						Calendar convertedDate = DayUtil.dateWithNumber( dateNumber );
						addDayEvent( convertedDate , events.get( i ));
					}
				}				
			}
		}
		
	}	
	
	/**
	 * Rebuilds _internalEvents from scratch: for each section with a begin day, a begin marker,
	 * middle markers and an end marker for every day from begin to end inclusive, then
	 * makeOtherDay. A store change shows in the map only after this runs.
	 */
	public void makeDayEvents()
	{
		_lastAvailableBegin = null;
		_internalEvents = null;
		_internalEvents = new TreeMap<Integer,ArrayList<Day>>();
		
		ArrayList<DaySection> arrPeriod = _periodsData.getList();
		if( arrPeriod == null ) return;
		
		for( int i = 0 ; i < arrPeriod.size() ; ++i )
		{
			DaySection section = arrPeriod.get( i );
			
			if ( section.beginDay == null ) continue;
			
			// dayCount 0 gives one day with only the begin marker; dayCount 4 gives a begin day,
			// three middle days and an end day.
			int dayCount = DayUtil.dayLength( section.beginDay, section.endDay );
			
			// These markers bypass addDayEvent, so they are neither deduplicated nor sorted here;
			// a day's list is sorted only when a later addDayEvent touches it.
			for( int j = 0 ; j <= dayCount ; ++j )
			{
				Calendar calendar = DayUtil.nextDay( section.beginDay , j ); 
				
				Integer keyDay = DayUtil.number(calendar);
				
				ArrayList<Day> arrEvents = _internalEvents.get(keyDay);
				if( arrEvents == null )
				{
					arrEvents = new ArrayList<Day>();
				}
				
				if( j == 0 )
				{
					arrEvents.add( new MensBeginDay() );
				}
				else if( j == dayCount )
				{
					arrEvents.add( new MensEndDay() );
				}
				else
				{
					arrEvents.add( new MensDay() );
				}
				
				if(keyDay != null)
					_internalEvents.put( keyDay ,arrEvents );
			}
		}
		
		makeOtherDay();
	}
	
	/**
	 * Writes to the period store only, with the duration setting (default 4) as length; callers
	 * must rebuild the map themselves.
	 */
	public boolean addMensDay(Calendar calendar, boolean isBeginDate)
	{
		int length = (int)Setting.getLong(_context, "key_mens_duration", 4);
		return _periodsData.addMensDay(calendar, isBeginDate, length);	
	}
	public boolean removeMensDay(Calendar calendar, boolean isBeginDate)
	{
		return _periodsData.removeMensDay(calendar, isBeginDate);
	}
	
	public boolean addMensBeginDay( Calendar calendar )
	{
		boolean r = addMensDay(calendar, true);
		if(r)
			makeDayEvents();
		return r;
	}
	
	/**
	 * Passing makeEvents false lets a caller batch several changes and rebuild once.
	 */
	public boolean addMensEndDay(Calendar calendar, boolean makeEvents)
	{
		boolean r = addMensDay(calendar, false);
		if(r && makeEvents)
			makeDayEvents();
		return r;
	}
	
	
	public boolean addLoveDay( Calendar calendar )
	{
		return addDay( calendar, new LoveDay() );			
	}
	
	/**
	 * Rebuilds the map only when the store reports a change.
	 */
	public boolean addDay(Calendar cal, Day day)
	{
		if(_eventData.addDay(cal, day))
		{
			makeDayEvents();
			return true;
		}
		return false;
	}
	
	// removeMensBeginDay
	public boolean removeMensBeginDay(Calendar date)
	{
		boolean r = removeMensDay(date, true);
		if(r)
			makeDayEvents();
		return r;
	}
	
	public boolean removeMensEndDay(Calendar date)
	{
		boolean r = removeMensDay(date, false);
		if(r)
			makeDayEvents();
		return r;
	}
	
	
	// removeLoveDay
	public boolean removeLoveDay( Calendar calendar )
	{
		return removeDay(calendar, LoveDay.class, true);
	}
	
	/**
	 * Same contract as addDay, with makeEvents false leaving the rebuild to the caller.
	 */
	public boolean removeDay(Calendar calendar, Class<?> clss, boolean makeEvents)
	{
		if(_eventData.removeDay(calendar, clss))
		{
			if(makeEvents)
				makeDayEvents();
			return true;
		}
		return false;
	}
	
	// isExistSection
	public boolean isExistSection( Calendar calendar )
	{
		ArrayList<DaySection> arrPeriod = _periodsData.getList();
		
		for( DaySection section : arrPeriod )
		{
			if( section.isContain( calendar ) == true )
			{
				return true;
			}
		}
		
		return false;
	 }
	
	/**
	 * Checks stored markers only, never predictions; the class must match exactly, so subclasses
	 * do not count.
	 */
	public boolean findMember( Calendar calendar , Class<?> clss )
	{
		ArrayList<Day> arrEvents = dayEventsForDate( calendar , true );
		if( arrEvents == null )
		{
			return false;
		}
		
		for( Day local : arrEvents )
		{
			if( clss.equals( local.getClass() ) == true )
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * calendar is not read; only the given list is searched, by exact class.
	 */
	public boolean findMember( Calendar calendar , Class<?> clss , ArrayList<Day> arrPreEvents)
	{
		if( arrPreEvents == null )
		{
			return false;
		}
		
		for( Day local : arrPreEvents )
		{
			if( clss.equals( local.getClass() ) == true )
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the first stored marker of exactly class clss on that date, or null.
	 */
	public Day findDay( Calendar calendar , Class<?> clss )
	{
		ArrayList<Day> arrEvents = dayEventsForDate( calendar, true );
		if( arrEvents == null )
		{
			return null;
		}
		
		for( Day local : arrEvents )
		{
			if( clss.equals( local.getClass() ) == true )
			{
				return local;
			}
		}
		
		return null;
	}
	
	/**
	 * Moves events from the older files event.db and event.db.backup into event2.db and empties
	 * the old ones, then opens the stores, syncs them and rebuilds the map. A failing migration is
	 * ignored so loading still goes on.
	 */
	public void load()
	{
		EventDBManager evt;
		EventDBManager evtBackup;
		EventDBManager evt2;
		
		try
		{
			evt = new EventDBManager( _context , "event.db" );
			evt.loadDataFromDB();
			
			
			evtBackup = new EventDBManager( _context , "event.db.backup" );
			evtBackup.loadDataFromDB();
			
			
			evt2 = new EventDBManager( _context , "event2.db" );
			evt2.addDataToDB(evt.getData());		/*예전 파일 --> 새로운 파일*/
			evt2.addDataToDB(evtBackup.getData());
			
			evt.removeAll();
			evtBackup.removeAll();
		}
		catch(Exception e)
		{
			
		}
		
		// Managers are created only on the first load; later loads reuse them.
		if(_periodsData == null)
			_periodsData = new PeriodDBManager( _context , "period.db" );
		if(_eventData == null)
			_eventData = new EventDBManager( _context , "event2.db" );
		
		_periodsData.sync();
		_eventData.sync();
		makeDayEvents();
		
	}
	
	/**
	 * Empties both stores and reloads, then asks listeners to refresh the calendar and history
	 * views.
	 */
	public void deleteAll()
	{
		_periodsData.removeAll();
		_eventData.removeAll();
		load();
		
		NotificationCenter.instance().post("NOTI_CALENDAR_REFRESH", null);
		NotificationCenter.instance().post("NOTI_HISTORY_REFRESH", null);
	}
	
	/**
	 * If the store throws, for example on an index out of range, the trace is printed and no
	 * rebuild happens.
	 */
	public void deletePeriod(int i)
	{
		try
		{	
			_periodsData.remove(i);	
			makeDayEvents();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds export text with both stores under "periods" and "events" plus their last-modified
	 * times; returns null when both stores are empty or absent, or when building throws.
	 */
	public String toJson()
	{
		
		int cnt= 0;
		String jsonText = null;
		try
		{
			if(_periodsData != null)
				cnt += _periodsData.count();
			if(_eventData != null)
				cnt += _eventData.count(null);
			
			if(cnt != 0)
			{
				JSONObject json = new JSONObject();
				json.put("type", "MCalendar data file");
				// A failed package lookup only leaves "version" out.
				try
				{
					json.put("version", _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName);
				}
				catch(Exception e)
				{
					
				}
				
				if(_periodsData != null)
				{
					JSONArray arr = _periodsData.toJson();
					json.put("periods", arr);
					long date = _periodsData.lastModified();
					json.put("periods_date", date);
				}
				if(_eventData != null)
				{
					JSONArray arr = _eventData.toJson();
					json.put("events", arr);
					long date = _eventData.lastModified();
					json.put("events_date", date);
				}
				jsonText = json.toString();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return jsonText;
	}
	
	
	/**
	 * Returns a summary with the period and event counts, or null if either array is missing,
	 * which mergeData treats as an invalid file.
	 */
	public String descFromJson(JSONObject json)
	{
		String desc = null;
		try
		{
			JSONArray p_arr = json.getJSONArray("periods");
			JSONArray e_arr = json.getJSONArray("events");
			
			desc = _context.getString(R.string.message_mcalendar_file, p_arr.length(), e_arr.length());
		}
		catch(Exception e)
		{
			
		}
		
		return desc;
	}
	
	/**
	 * Merges imported data into the existing stores rather than replacing them. Periods and events
	 * are read in separate try blocks, so a bad periods part does not stop the events import.
	 */
	public void fromJson(JSONObject json)
	{
		try
		{
			if(_periodsData != null)
			{
				JSONArray arr = json.getJSONArray("periods");
				for(int i = 0; i < arr.length(); i++)
				{
					JSONObject item = arr.getJSONObject(i);
					int begin = item.getInt("begin");
					int end = item.getInt("end");
					
					Calendar date1 = DayUtil.dateWithNumber(begin);
					Calendar date2 = DayUtil.dateWithNumber(end);
										
					// Reversed ranges are skipped, as are ranges whose begin or end already falls
					// inside a recorded section.
					if(begin > end) continue;
					
					if(instance().isExistSection(date1)) continue;
					if(instance().isExistSection(date2)) continue;

					_periodsData.insert(begin, end);
				}
				_periodsData.sync();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			if(_eventData != null)
			{
				JSONArray arr = json.getJSONArray("events");
				for(int i = 0; i < arr.length(); i++)
				{
					JSONObject item = arr.getJSONObject(i);
					String date = item.getString("date");
					String clss = item.getString("type");
					String desc = item.getString("memo");
					_eventData.insert(date, clss, desc);
				}
			}
			_eventData.sync();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Rebuilds once after both parts so the refreshed views see the merged data.
		makeDayEvents();
		
		NotificationCenter.instance().post("NOTI_CALENDAR_REFRESH", null);
		NotificationCenter.instance().post("NOTI_HISTORY_REFRESH", null);
	}
	
	
	/**
	 * Reads a JSON export from a content URI or a file path, shows its summary and imports it only
	 * after the user confirms. A failure to open shows the exception's message; unparsable content
	 * shows the invalid-file toast.
	 */
	public static void mergeData(final Context context, final Uri uri)
	{
		try
		{
			InputStream is;
			if("content".equalsIgnoreCase(uri.getScheme()))
			{
				is = context.getContentResolver().openInputStream(uri);
			}
			else
			{
				is = new FileInputStream(new File(uri.getPath()));
			}
			
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				StringBuilder text = new StringBuilder();
				
				// Lines are joined without line breaks; reading stops at end of input, once text
				// passes ten million characters, or at once if the first line does not start with
				// "{", which leaves text empty so parsing throws.
				for(;;)
				{
					String line = reader.readLine();
					if(line == null) break;
					if(text.length() == 0 && !line.trim().startsWith("{")) break;
					text.append(line);
					if(text.length() > 1024 * 1024 * 10)
						break;
				}
				
				final JSONObject json = new JSONObject(text.toString());
				String desc = instance().descFromJson(json);
				if(desc == null)
				{
					Toast.makeText(context, R.string.message_mcalendar_invalid_file, Toast.LENGTH_LONG).show();
					return;
				}
				AlertDialog.Builder b = new AlertDialog.Builder(context);
				b.setTitle(R.string.message_mcalendar_import_title);
				b.setMessage(context.getString(R.string.message_mcalendar_import_msg, desc));
				b.setNegativeButton(android.R.string.cancel, null);
				b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Runs on the dialog's OK button, after the stream is closed, so it uses
						// the json already parsed.
						instance().fromJson(json);
						Toast.makeText(context, R.string.message_mcalendar_import_finished, Toast.LENGTH_LONG).show();
					}
				});
				b.create().show();
			}
			catch(Exception e)
			{
				Toast.makeText(context, R.string.message_mcalendar_invalid_file, Toast.LENGTH_LONG).show();
			}
			finally
			{
				is.close();
			}
		}
		catch(Exception e)
		{
			Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Loads the stores on first use; if anything throws it returns a list of twelve zeros instead
	 * of failing.
	 */
	public List<Integer> getCycles(int year) 			/* 주기*/
	{	
		try
		{	
			if(_periodsData == null)
			{
				load();
			}
			return _periodsData.getCycles(year);
		}
		catch(Exception e)
		{
			Integer[] temp = new Integer[12];
			for(int i = 0; i<temp.length; i++){
				temp[i] = 0;
			}
			return new ArrayList<Integer>(Arrays.asList(temp));
		}
	}
	
	/**
	 * Same lazy load and twelve-zero fallback as getCycles.
	 */
	public List<Integer> getPeriods(int year) 			/* 기간*/
	{	
		try
		{	
			if(_periodsData == null)
			{
				load();
			}
			return _periodsData.getPeriods(year);
		}
		catch(Exception e)
		{
			Integer[] temp = new Integer[12];
			for(int i = 0; i<temp.length; i++){
				temp[i] = 0;
			}
			return new ArrayList<Integer>(Arrays.asList(temp));
		}
	}
	
	/**
	 * Counts for class clss in year come from the event store, with the same twelve-zero fallback.
	 */
	public List<Integer> getCount(Class<?> clss,int year)		/*  기록별 통계 :: 갯수를 출력한다. */
	{	
		try
		{	
			if(_eventData ==null)
			{
				load();
			}
			return _eventData.getCount(clss, year);
		}
		catch(Exception e)
		{
			Integer[] temp = new Integer[12];
			for(int i = 0; i<temp.length; i++){
				temp[i] = 0;
			}
			return new ArrayList<Integer>(Arrays.asList(temp));
		}
	}
	
}
