/*
 * Keeps store sub-items in one SQLite table: sid, pid, install URL, a registration time and a
 * click flag. Saves replace any row with the same sid and stamp reg_date with the current time.
 * markClicked sets click=1 and refreshes reg_date. queryItem reads back the newest matching row.
 * Each public method opens the database, does one job and closes it in finally, logging errors so
 * callers get null or false instead.
 */
package com.velbevan.ezadsystem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

final class StoreDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ezad_store_datebase_v3";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which drops every stored row.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String TABLE_NAME = "[store_item]";

	/**
	 * execSQL runs one statement per call, so every user splits this on ';'. split drops the empty
	 * piece after the final ';', leaving five statements.
	 */
	private static final String CREATE_TABLE_SQL = "Create Table IF NOT EXISTS " + TABLE_NAME + "(" + 
				  "  [sid] Text"
				+ ", [pid] Text"
				+ ", [install_url] Text"
				+ ", [reg_date] Number Default 0"
				+ ", [click] Number Default 0"
				+ ");"
				+ "Create Index i_sid on " + TABLE_NAME + "(sid);"
				+ "Create Index i_pid on " + TABLE_NAME + "(pid);"
				+ "Create Index i_click on " + TABLE_NAME + "(click);"
				+ "Create Index i_reg_date on " + TABLE_NAME + "(reg_date);";
	
	public StoreDatabaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
		try {
			// Opening the database here runs onCreate or onUpgrade first if needed, and then the
			// schema runs again. The first statement that throws ends the loop and is logged.
			SQLiteDatabase db = getWritableDatabase();		
			for (String sql : CREATE_TABLE_SQL.split(";")) db.execSQL(sql);
		} catch (Exception e) {
			Common.log(e);
		}
	}	
	
	/**
	 * Returns null and logs when the "ad" key is missing or StoreItems cannot be built.
	 */
	public static StoreItems parseAd(JSONObject jsonObject) {
		StoreItems adItem = null;

		try {
			JSONObject adObj = jsonObject.getJSONObject("ad");			
			adItem = new StoreItems(adObj);
		} catch(Exception e) {
			Common.log(e);
		}
		
		return adItem;
	}
	
	
	/**
	 * Returns the newest row (reg_date desc) whose column equals value, or null on no match
	 * or error. Only value is bound; column is pasted into SQL and must be a column name.
	 * clickOnly also requires click=1.
	 */
	public StoreSubItem queryItem(final String value, final String column, final boolean clickOnly) {
	    SQLiteDatabase db = null;
	    StoreSubItem storeSubItem = null;
	    
	    try {
		    Cursor c = null;
	    	try {
	    		db = getReadableDatabase();
				if(clickOnly) {
	    			c = db.query(TABLE_NAME, null, column + "=? And [click]=1" , new String[]{value}, null, null, "[reg_date] desc");
				} else {
					c = db.query(TABLE_NAME, null, column + "=?" , new String[]{value}, null, null, "[reg_date] desc");
				}
				if(c != null) {
					try {
						// Only the first row is read; with reg_date desc, that is the newest.
						if(c.moveToFirst()) {							
							storeSubItem = new StoreSubItem();
							storeSubItem.sid = c.getString(c.getColumnIndex("sid"));

							storeSubItem.pid = c.getString(c.getColumnIndex("pid"));
							storeSubItem.install_url = c.getString(c.getColumnIndex("install_url"));
							// reg_date has its own try, so a failure there still returns sid, pid
							// and install_url.
							try {
								storeSubItem.reg_date = c.getLong(c.getColumnIndex("reg_date"));
							} catch(Exception e) { }
						}
					} catch(Exception e) {
						Common.log(e);
					} finally {
						c.close();
					} 
				} 
	    	} catch(Exception e) {
	    		Common.log(e);
	    	}
	    } finally {
	    	if (db != null) {
	    		db.close();
	    	}
	    }
	    
	    return storeSubItem;
	}
	
	/**
	 * Stores each sub-item, skipping those with an empty pid or install_url. There is no
	 * transaction: a null field throws, ends the loop and keeps the rows already written.
	 */
	public void saveItems(final StoreItems items) {
	    SQLiteDatabase db = null;
	    try {
            db = getWritableDatabase();           
            for(int i=0; i<items.subItems.size(); ++i) {
            	StoreSubItem storeSub = items.subItems.get(i);				
				if(storeSub.pid.length() <= 0 || storeSub.install_url.length() <= 0) {
					continue;
				}

	            try {
	                // Deleting by sid before the insert keeps one row per sid; the new row's click
	                // falls back to its default 0.
	                db.delete(TABLE_NAME, "sid=?", new String[]{storeSub.sid});
	            } catch(Exception e)  {}
	            
	            ContentValues cv = new ContentValues();
	            cv.put("sid", storeSub.sid);	
				cv.put("pid", storeSub.pid);
				cv.put("install_url", storeSub.install_url);				
				// Wall-clock milliseconds; queryItem sorts on this newest first.
				cv.put("reg_date", System.currentTimeMillis());
				db.insert(TABLE_NAME, null, cv);
            }
	    } catch(Exception e) {
	    	Common.log(e);
	    } finally {
	    	if (db != null) {
	    		db.close();
	    	}
	    }
	}
	
	/**
	 * Like one pass of saveItems, but without the empty-value check.
	 */
	public void saveItem(final String sid, String pid,  String installUrl) {
	    SQLiteDatabase db = null;	    
	    try {
            db = getWritableDatabase();
                        
            try {
                db.delete(TABLE_NAME, "sid=?", new String[]{sid});
            } catch(Exception e)  {}
            
            ContentValues cv = new ContentValues();
            cv.put("sid", sid);	
			cv.put("pid", pid);
			cv.put("install_url", installUrl);	
			cv.put("reg_date", System.currentTimeMillis());
			db.insert(TABLE_NAME, null, cv);
	    } catch(Exception e) {
	    	Common.log(e);
	    } finally {
	    	if (db != null) {
	    		db.close();
	    	}
	    }
	}
	
	/**
	 * Returns true only if exactly one row was deleted. No match, several matches, a null sid or a
	 * database error all give false.
	 */
	public boolean deleteBySid(String store_sid) {
		boolean retval = false;
	    SQLiteDatabase db = null;	    
	    try {
	    	store_sid = store_sid.trim();
            db = getWritableDatabase();		
            int ret = db.delete(TABLE_NAME, "sid=?", new String[]{store_sid});
            if(ret == 1) {//success
            	retval = true;
            }
	    } catch(Exception e) {
	    	Common.log(e);
	    } finally {
	    	if (db != null) {
	    		db.close();
	    	}
	    }
	    
	    return retval;
	}
	
	/**
	 * A pid can sit on several rows: two rows with pid p are both deleted, yet the call returns
	 * false.
	 */
	public boolean deleteByPid(String pid) {
		boolean retval = false;
	    SQLiteDatabase db = null;	    
	    try {
	    	pid = pid.trim();
            db = getWritableDatabase();		
            int ret = db.delete(TABLE_NAME, "pid=?", new String[]{pid});
            if(ret == 1) {//success
            	retval = true;
            }
	    } catch(Exception e) {
	    	Common.log(e);
	    } finally {
	    	if (db != null) {
	    		db.close();
	    	}
	    }
	    
	    return retval;
	}
	
	
	/**
	 * Marks every row with this sid and refreshes its reg_date, so it moves to the front of
	 * queryItem's order; an unknown sid changes nothing.
	 */
	public void markClicked(final String sid) {
	    SQLiteDatabase db = null;
	    
	    try {	    	
	        db = getWritableDatabase();
	        db.execSQL("Update " + TABLE_NAME + " Set [click]=1, [reg_date]=" + System.currentTimeMillis()
	        		+ " Where sid=?", new Object[]{sid});
	    } catch(Exception e)  {
	    	Common.log(e);
	    } finally {
	    	if (db != null) {
	    		db.close();
	    	}
	    }
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			for (String sql : CREATE_TABLE_SQL.split(";")) db.execSQL(sql);
		} catch(Exception e) {
			Common.log(e);
		}
	}

	/**
	 * Any version change drops the table and its indexes, then rebuilds both empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		} catch(Exception e) {
			Common.log(e);
		}

	}

}
