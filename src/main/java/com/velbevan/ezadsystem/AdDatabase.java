/*
 * Keeps ad items in a local SQLite table keyed by cid, with the raw JSON, an exposed flag, a click
 * flag and a registration time in milliseconds. Items come in from a JSON "ad" array and are
 * stored one row per cid. A stored row is replaced when the same cid arrives again. After a
 * successful insert or delete, and after marking an item exposed, the class rebuilds an in-memory
 * list of targets taken from unexposed push items. It also deletes items when a NOTI_REMOVE_AD
 * notification arrives, and most data methods close the database handle they open before
 * returning.
 */
package com.velbevan.ezadsystem;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velbevan.ezadsystem.util.AdNotiCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class AdDatabase extends SQLiteOpenHelper {
	private static final int DB_VERSION = 3;
	/**
	 * The name embeds DB_VERSION, so raising the version also opens a different database file
	 * instead of upgrading the old one in place.
	 */
	private static final String DB_NAME = "ezad_datebase_v" + DB_VERSION;
	/**
	 * The brackets quote the identifier for SQLite; the same string is passed straight to delete
	 * and query.
	 */
	private static final String TABLE_NAME = "[aditem]";
	/**
	 * Holds the target entries of every unexposed push item; reloadUnexposedTargets assigns a new
	 * list on each rebuild rather than clearing this one.
	 */
	private ArrayList unexposedTargets = new ArrayList();
	
	// Constructor and Init
	public AdDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		try {
			// Opening a writable database makes SQLiteOpenHelper run onCreate or onUpgrade when
			// needed; the statements are then run again one at a time, split on ';'.
			SQLiteDatabase db = getWritableDatabase();
			for (String sql : CREATE_TABLE_SQL.split(";")) db.execSQL(sql);
			
		} catch (Exception e) {
			Common.log(e);
		}
		
		// Stays registered until unregisterObserver is called.
		AdNotiCenter.instance().addObserver("NOTI_REMOVE_AD", this, "notiRemoveAD");
	}
	
	// parsing
	public static ArrayList parseAdItems(JSONObject json) {
		// Any failure, such as a missing "ad" key or a malformed element, yields null rather than
		// a partial list.
		try {
			JSONArray items =  json.getJSONArray("ad");
			ArrayList result = new ArrayList();
			for (int i = 0; i < items.length(); i++) {
				result.add(new AdItem(items.getJSONObject(i)));
			}
			return result;
		} catch (Exception e) {
			Common.log(e);
		}
		return null;
	}
	
	/**
	 * Maps flag names to their bit values so that parseFlags can turn a text setting into an
	 * Intent flag mask.
	 */
	@SuppressLint("InlinedApi")
	private IntentFlag[] intentFlags = 
		new IntentFlag[] {
			new IntentFlag("FLAG_ACTIVITY_NO_HISTORY", 1 << 30),
			new IntentFlag("FLAG_ACTIVITY_SINGLE_TOP", 1 << 29),
			new IntentFlag("FLAG_ACTIVITY_NEW_TASK", 1 << 28),
			new IntentFlag("FLAG_ACTIVITY_MULTIPLE_TASK", 1 << 27),
			new IntentFlag("FLAG_ACTIVITY_CLEAR_TOP", 1 << 26),
			new IntentFlag("FLAG_ACTIVITY_FORWARD_RESULT", 1 << 25),
			new IntentFlag("FLAG_ACTIVITY_PREVIOUS_IS_TOP", 1 << 24),
			new IntentFlag("FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS", 1 << 23),
			new IntentFlag("FLAG_ACTIVITY_BROUGHT_TO_FRONT", 1 << 22),
			new IntentFlag("FLAG_ACTIVITY_RESET_TASK_IF_NEEDED", 1 << 21),
			new IntentFlag("FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY", 1 << 20),
			new IntentFlag("FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET", 1 << 19),
			new IntentFlag("FLAG_ACTIVITY_NO_USER_ACTION", 1 << 18),
			new IntentFlag("FLAG_ACTIVITY_REORDER_TO_FRONT", 1 << 17),
			new IntentFlag("FLAG_ACTIVITY_NO_ANIMATION", 1 << 16),
			new IntentFlag("FLAG_ACTIVITY_CLEAR_TASK", 1 << 15),
			new IntentFlag("FLAG_ACTIVITY_TASK_ON_HOME", 1 << 14)
		};
	
	private Map flagValues = new HashMap();
	
	/**
	 * The lookup map is filled lazily on the first call. For example, "flag_activity_new_task |
	 * FLAG_ACTIVITY_CLEAR_TOP" becomes (1<<28)|(1<<26) = 335544320. Unknown names add nothing, and
	 * a null string throws inside the try, so the result is 0.
	 */
	@SuppressLint("DefaultLocale")
	public int parseFlags(String flags) {
		int values = 0;
		if (flagValues.size() == 0) {
			for (IntentFlag flag: intentFlags) {
				flagValues.put(flag.name, flag.value);
			}
		}
		
		try {
		
			String[] names = flags.split("\\|");
			for (String name : names) {
				String key = name.trim().toUpperCase();
				if (flagValues.containsKey(key)) {
					values |= (Integer)flagValues.get(key);
				}
			}
			
			Common.debug_log(flags + ": " + values);
			
		} catch (Exception e) {}
		return values;
	}
	
	// table & sql
	
	private static final String CREATE_TABLE_SQL = 
			"Create Table IF NOT EXISTS [aditem](  [cid] Text Primary Key, "  
			+ "[aid] Text, [json] Text, [exposed] Number Default 0, [reg_date] Number Default 0, [click] Number Default 0);"
			+ "Create Index i_aid on [aditem](aid);"
			+ "Create Index i_click on [aditem](click);"
			+ "Create Index i_reg_date on [aditem](reg_date);"
			;
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			for (String sql : CREATE_TABLE_SQL.split(";")) db.execSQL(sql);
		} catch (Exception e) {
			Common.log(e);
		}
	}
	
	
	public void unregisterObserver() {
		AdNotiCenter.instance().removeObserver(this);
	}

	/**
	 * Drops the table and recreates it, so every stored ad is lost on a version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		} catch (Exception e) {
			Common.log(e);
		}
	}
	

	/**
	 * Deletes any row with the same cid before inserting, so a re-sent item starts again with
	 * exposed and click at 0 and reg_date set to now. Returns true only when insert reports a row
	 * id of 0 or more.
	 */
	private boolean insertItem(AdItem item) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			try {
				db.delete(TABLE_NAME, "cid=?", new String[] {item.cid});
			} catch (Exception e) {}
			ContentValues values = new ContentValues();
			values.put("cid", item.cid);
			values.put("aid", item.aid);
			values.put("json", item.jsonString);
			values.put("reg_date", System.currentTimeMillis());
			long rowId = db.insert(TABLE_NAME, null, values);
			if (rowId < 0) {
				return false;
			}
			return true;
		} catch (Exception e) {
			Common.log(e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return false;
	}
	
	/**
	 * Rebuilds the targets and posts NOTI_ADD_ITEMS only when at least one insert succeeds; an
	 * empty list returns 0 and posts nothing.
	 */
	public int insertItems(ArrayList items) {
		int count = 0;
		for (int i = 0; i < items.size(); ++i) {
			if (insertItem((AdItem)items.get(i))) ++count;
		}
		if (count > 0) {
			reloadUnexposedTargets();
			AdNotiCenter.instance().post("NOTI_ADD_ITEMS", null);
		}
		return count;
	}
	
	/**
	 * The column name is concatenated into the selection, while val is bound as an argument. Rows
	 * are ordered by reg_date, newest first, and only the first row is built. Returns null when
	 * nothing matches or an error occurs.
	 */
	public AdItem findItem(String val, String column, boolean clickedOnly) {
		AdItem item = null;
		
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			Cursor c;
			if (clickedOnly) {
				c = db.query(TABLE_NAME, null, column + "=? And [click]=1", new String[] {val}, null, null, "[reg_date] desc");
			} else {
				c = db.query(TABLE_NAME, null, column + "=?", new String[] {val}, null, null, "[reg_date] desc");
			}
			try {
				if (c != null) {
					if (c.moveToFirst()) {
						item = new AdItem(c);
					}
				}
			} catch (Exception e) {
				Common.log(e);
			} finally {
				c.close();
			}
		} catch (Exception e) {
			Common.log(e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return item;
	}
	
	/**
	 * Returns true only when exactly one row is deleted. A null cid throws at trim and returns
	 * false. Targets are rebuilt in the finally block, so the rebuild also runs on failure.
	 */
	public boolean deleteItem(String cid) {
		SQLiteDatabase db = null;
		int result;
		try{
			cid = cid.trim();
			db = getWritableDatabase();
			
			result = db.delete(TABLE_NAME, "cid=?", new String[]{cid});
			
		} catch (Exception e) {
			Common.log(e);
			
			return false;
			
		} finally {
			if (db != null) {
				db.close();
			}
			reloadUnexposedTargets();
		}
		if (result == 1) return true;
		return false;
	}

	public AdItem findItemByCid(String cid) {
		return findItem(cid, "cid", false);
	}
	
	/**
	 * Lists cids newest first by reg_date.
	 */
	public ArrayList listCids() {
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			Cursor c = db.query(TABLE_NAME, new String[] {"cid"}, null, null, null, null, "[reg_date] desc");
			try {
				ArrayList cids = new ArrayList();
				if (c.moveToFirst()) {
					do {
						cids.add(c.getString(0));
					} while (c.moveToNext());
				} else {
					// an empty table yields null, as an error does
					return null;
				}
				return cids;
			} catch (Exception e) {
				Common.log(e);
			} finally {
				c.close();
			}
		} catch (Exception e) {
			Common.log(e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return null;
	}
	
	/**
	 * Returns only the items that were actually stored. If parsing yields null, the size call
	 * throws and an empty list is returned.
	 */
	public ArrayList insertFromJson(JSONObject json) {
		ArrayList result = new ArrayList();
		try {
			ArrayList items = parseAdItems(json);
			for (int i = 0; i < items.size(); ++i) {
				if (insertItem((AdItem)items.get(i))) result.add((AdItem)items.get(i));
			}
			if (result.size() > 0) {
				reloadUnexposedTargets();
				AdNotiCenter.instance().post("NOTI_ADD_ITEMS", null);
			}
		} catch (Exception e) {
			Common.log(e);
		}
		return result;
	}

	/**
	 * Joins the cids with commas, for example ["a","b","c"] becomes "a,b,c". No rows, or an error,
	 * gives "".
	 */
	public String joinCids() {
		ArrayList list = listCids();
		String result = null;
		if (list == null) result = "";
		else {
			result = "";
			for (int i = 0; i < list.size(); ++i) {
				result += (String)list.get(i);
				if (i < list.size()-1) result += ",";
			}
		}
		return result;
	}

	/**
	 * Also resets reg_date to now, so a clicked item sorts first in findItem and listCids. The
	 * target list is not rebuilt here.
	 */
	public void markClicked(final String cid) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			String sql = "Update [aditem] Set [click]=1, [reg_date]=? Where cid=?";
			db.execSQL(sql, new Object[] {System.currentTimeMillis(), cid});
		} catch (Exception e) {
			Common.log(e);
		} finally {
			if (db!= null) db.close();
		}
	}

	/**
	 * Returns the live reference; a caller that keeps it holds an old snapshot after the next
	 * reload.
	 */
	public ArrayList getUnexposedTargets() {
		return unexposedTargets;
	}

	/**
	 * The rebuild afterwards drops this item's targets from the list.
	 */
	public void markExposed(final String cid) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			String sql = "Update [aditem] Set [exposed]=1 Where [cid]=?;";
			db.execSQL(sql, new Object[] {cid});
		} catch (Exception e) {
			Common.log(e);
		} finally {
			if (db!= null) db.close();
		}
		reloadUnexposedTargets();
	}

	public void reloadUnexposedTargets() {
		SQLiteDatabase db = null;
		// Reset before querying, so after an error the list is empty or partly filled.
		unexposedTargets = new ArrayList();
		try {
			db = getReadableDatabase();
			try {
			       Cursor c = db.rawQuery("Select * From [aditem] Where [exposed]=0", null);
			       try {
			          if  (c.moveToFirst())  {
			        	  do {
			        		  try {
			        			  // Rows that fail to build or have no adtype are skipped
			        			  // silently. Only adtype "push" is kept, compared ignoring case.
			        			  // Duplicate targets across items are kept.
			        			  AdItem item = new AdItem(c);
			        			  if (item.adtype.equalsIgnoreCase("push")) {
			        				  unexposedTargets.addAll(item.target);
			        			  }
							} catch (Exception e) {}
			        	  } while (c.moveToNext());
			          }
			       } catch (Exception e) {
			    	   Common.log(e);
			       } finally {
			          c.close();
			       }
			} catch (Exception e) {
				Common.log(e);
			}
		} catch (Exception e) {
			Common.log(e);
		} finally {
			if (db!= null) db.close();
		}
		Common.debug_log("syncArea: " + unexposedTargets);
	}

	@AdNotiCenter.NotificationHandler
	public void notiRemoveAD(Object o) {
		try {
			deleteItem((String)o);
		} catch (Exception e) {
			Common.log(e);
		}
	}
	
}
