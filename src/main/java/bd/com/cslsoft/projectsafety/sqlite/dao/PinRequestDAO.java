/*
 * Reads and writes rows of the pin_request table for PinRequest objects, using a writable database
 * obtained in open(). open must run before any other method, and close releases the database. Rows
 * are inserted whole and then found mostly by alarm_time, which updates, duplicate checks,
 * deactivation and deletion all use as the key, or else by req_timestamp. The active flag is
 * stored as the text "true" or "false"; the active-list queries match that text literally and
 * cursorToPinRequestObject parses it back. Lookups that find nothing return false, 0, null or an
 * empty list rather than throwing.
 */
package bd.com.cslsoft.projectsafety.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import bd.com.cslsoft.projectsafety.sqlite.helperclass.DBHealper;
import bd.com.cslsoft.projectsafety.sqlite.model.PinRequest;

import java.util.ArrayList;
import java.util.List;

public class PinRequestDAO {

/**
 * Null until open() is called, so every query method throws NullPointerException if open was
 * skipped.
 */
private SQLiteDatabase database;
	
	private DBHealper dbHealper;

	public PinRequestDAO(Context context) {
		// Each DAO builds its own helper, and the database is not opened here.
		dbHealper = new DBHealper(context);
	}
	
	public void open() {
		database = dbHealper.getWritableDatabase();
	}
	
	public void close() {
		database.close();
	}
	
	/*===================================CREATE===========================================*/
	// Create A Pin Request
	public long createAnAlarm(PinRequest pinRequest) {
		// Returns the new row id from insert, or -1 if the insert fails. Nothing here stops a
		// second row with the same alarm_time, but isDuplicateAlarm can check for one first.
		ContentValues values = new ContentValues();
		
		values.put("req_timestamp", pinRequest.getReqTimestamp());
		values.put("alarm_time", pinRequest.getAlarmTime());
		values.put("real_alarm_time", pinRequest.getRealAlarmTime());
		values.put("after_minutes", pinRequest.getAfterMinutes());
		values.put("req_type", pinRequest.getReqType());
		values.put("req_pin1", pinRequest.getReqPin1());
		values.put("req_pin2", pinRequest.getReqPin2());
		// String.valueOf stores the text "true" or "false", and getAllActiveAlarm matches the
		// literal "true".
		values.put("active", String.valueOf(pinRequest.isActive()));
		
		return database.insert("pin_request", null , values);
	}
	
	// Update A Pin Request
	public long updateAnAlarm(PinRequest pinRequest) {
		ContentValues values = new ContentValues();
		
		// Rows are matched by the object's current alarm_time, so every row with that alarm_time
		// is overwritten, and an object whose alarm time matches no row changes nothing.
		String whereClause = "alarm_time=?";
		String[] whereArgs = new String[] {String.valueOf(pinRequest.getAlarmTime())};
		
		values.put("req_timestamp", pinRequest.getReqTimestamp());
		values.put("alarm_time", pinRequest.getAlarmTime());
		values.put("real_alarm_time", pinRequest.getRealAlarmTime());
		values.put("after_minutes", pinRequest.getAfterMinutes());
		values.put("req_type", pinRequest.getReqType());
		values.put("req_pin1", pinRequest.getReqPin1());
		values.put("req_pin2", pinRequest.getReqPin2());
		values.put("active", String.valueOf(pinRequest.isActive()));
				
		// Returns the count of changed rows, which is 0 when none match.
		return database.update("pin_request", values, whereClause, whereArgs);
	}
	
	public void clearallData() {
		// Remove all rows
		database.delete("pin_request", null, null);
	}
	
	/*===================================CHECK PIN IS ALREADY SET===========================================*/
	public boolean isDuplicateAlarm(long alamrTime) {
		boolean flag;
		
		// Exact match on alarm_time. Only whether a first row exists matters, so several matching
		// rows still give true.
		String selectCondition = "alarm_time=" + alamrTime;
		String selectQuery = "SELECT alarm_time FROM pin_request WHERE " + selectCondition;
	    Cursor cursor = database.rawQuery(selectQuery, null);
	    
	    if (cursor.moveToFirst()) {
	    	flag = true;
	    	cursor.close();
	    } else {
	    	flag = false;
	    	cursor.close();
	    }
	    return flag;
	}
	
	/*===================================CHECK PIN IS ALREADY SET IN RANGE===========================================*/
	public boolean hasDuplicateAlarmInRange(long fromTime, long toTime) {
		boolean flag;
		
		// BETWEEN includes both ends, so from 1000 to 2000 matches 1000, 1500 and 2000. When
		// fromTime is greater than toTime nothing matches and false is returned.
		String selectCondition = "alarm_time BETWEEN " + fromTime +
				       " AND " + toTime ;
		String selectQuery = "SELECT alarm_time FROM pin_request WHERE " + selectCondition;
	    Cursor cursor = database.rawQuery(selectQuery, null);
	    
	    if (cursor.moveToFirst()) {
	    	flag = true;
	    	cursor.close();
	    } else {
	    	flag = false;
	    	cursor.close();
	    }
	    return flag;
	}
	
	public void updateActiveStatusAccordingToAlamTime(long alarmTime) {
		String selectCondition = "alarm_time=" + alarmTime;
		// Marks every row with this alarm_time inactive without deleting it, which drops it from
		// getAllActiveAlarm and getAllPinTimeStamp.
		String strSQL = "UPDATE pin_request SET active=\"false\" WHERE " + selectCondition;
	    database.execSQL(strSQL);
	}
	
	public void deleteAnAlam(long alamTime) {
		// Removes every row with exactly this alarm_time.
		String selectCondition = "alarm_time=" + alamTime;
		String strSQL = "DELETE FROM pin_request WHERE " + selectCondition;
	    database.execSQL(strSQL);
	}
	
	/*===================================DELETE AN ALARM===========================================*/
	public void deleteAnAlamByReqTimeStamp(long reqTimeStamp) {
		// Deleting only the requested pin according to time stamp id
		String selectCondition = "req_timestamp=" + reqTimeStamp;
		String strSQL = "DELETE FROM pin_request WHERE " + selectCondition;
	    database.execSQL(strSQL);
	}
	
	
 	/*===================================GET ALARM TIME===========================================*/
	
	// Returns the first alarm time in the given range, or 0 if none
	public long getAnAlarmTime(long fromTime, long toTime) {
		long alarmTime;
		
		// There is no ORDER BY, so when several alarm times fall in range, SQLite's row order
		// picks the one returned, not the smallest. A stored alarm_time of 0 can't be told apart
		// from no match.
		String selectCondition = "alarm_time BETWEEN " + fromTime +
					       " AND " + toTime ;
		
		String selectQuery = "SELECT alarm_time FROM pin_request WHERE " + selectCondition;
	    Cursor cursor = database.rawQuery(selectQuery, null);
	    
	    if (cursor.moveToFirst()) {
	    	alarmTime = cursor.getLong(cursor.getColumnIndex("alarm_time"));
	    	cursor.close();
	    } else {
	    	cursor.close();
	    	return 0;
	    }
	    
	    return alarmTime;
	}
	
	// Returns the alarm time of the request with the given timestamp, or 0 if none
	public long getAlarmTimeByReqTimestamp(long reqTimestamp) {
		long alarmTime;
		
		// If several rows share this req_timestamp, only the first one's alarm_time is returned.
		String selectCondition = "req_timestamp=" + reqTimestamp;
		
		String selectQuery = "SELECT alarm_time FROM pin_request WHERE " + selectCondition;
	    Cursor cursor = database.rawQuery(selectQuery, null);
	    
	    if (cursor.moveToFirst()) {
	    	alarmTime = cursor.getLong(cursor.getColumnIndex("alarm_time"));
	    	cursor.close();
	    } else {
	    	cursor.close();
	    	return 0;
	    }
	    
	    return alarmTime;
	}
	
	// Method for receiving all details of an alarm
	public PinRequest getAnAlarmReqObject(long alamrTime) {
		// Stays null when no row has this alarm_time, so callers must check for null.
		PinRequest pinRequestObject = null;
		
		String selectCondition = "alarm_time=" + alamrTime;
		String selectQuery = "SELECT * FROM pin_request WHERE " + selectCondition;
	    
	    Cursor cursor = database.rawQuery(selectQuery, null);
	    
	    if (cursor.moveToFirst()) {
	    	pinRequestObject = cursorToPinRequestObject(cursor);
	    	cursor.close();
	    } else {
	    	cursor.close();
	    }
	    
	    return pinRequestObject;
	}
	
	/**
	 * Uses a bound argument rather than concatenation. Returns true if any row with this
	 * req_timestamp exists, active or not.
	 */
	public boolean hasPinAlarm(long reqTimestamp) {
		boolean hasPin;
		
		Cursor cursor = database.query("pin_request", null,
				"req_timestamp=?",
				new String[]{String.valueOf(reqTimestamp)}, null, null,
				null);
		if (cursor.moveToFirst()) {
			hasPin =true;
		}else{
			hasPin= false;
		}
		cursor.close();
		
		return hasPin;
	}
	
	public List<Long> getAllActiveAlarm() {
		long alarmTime;
		List<Long> alarmList = new ArrayList<Long>();
		
		// Only rows whose active text is exactly "true" are listed, in SQLite's row order. An
		// empty table gives an empty list.
		String selectCondition = "active=\"true\"";
		String selectQuery = "SELECT alarm_time FROM pin_request WHERE " + selectCondition;
		    
		Cursor cursor = database.rawQuery(selectQuery, null);
			    
	    if (cursor.moveToFirst()) {
	    	do {
	    		alarmTime = cursor.getLong(cursor.getColumnIndex("alarm_time"));
	    		alarmList.add(alarmTime);
	    	} while(cursor.moveToNext());  	
	    }
	    
	    cursor.close();

	    return alarmList;
	}
	
	public List<Long> getAllPinTimeStamp() {
		long alarmTime;
		List<Long> alarmList = new ArrayList<Long>();
		
		String selectCondition = "active=\"true\"";
		// Uses the same active filter as getAllActiveAlarm but collects req_timestamp values, one
		// per active row.
		String selectQuery = "SELECT req_timestamp FROM pin_request WHERE " + selectCondition;
		    
		Cursor cursor = database.rawQuery(selectQuery, null);
			    
	    if (cursor.moveToFirst()) {
	    	do {
	    		alarmTime = cursor.getLong(cursor.getColumnIndex("req_timestamp"));
	    		alarmList.add(alarmTime);
	    	} while(cursor.moveToNext());  	
	    }
	    
	    cursor.close();

	    return alarmList;
	}

	/**
	 * Expects a cursor already on a row holding every pin_request column, as SELECT * gives. The
	 * caller still owns the cursor and closes it.
	 */
	private PinRequest cursorToPinRequestObject(Cursor cursor) {
		PinRequest pinRequestObj = new PinRequest();

		pinRequestObj.setReqTimestamp(cursor.getLong(cursor.getColumnIndex("req_timestamp")) );
		pinRequestObj.setAlarmTime(cursor.getLong(cursor.getColumnIndex("alarm_time")));
		pinRequestObj.setRealAlarmTime(cursor.getLong(cursor.getColumnIndex("real_alarm_time")));
		pinRequestObj.setAfterMinutes(cursor.getInt(cursor.getColumnIndex("after_minutes")));
		pinRequestObj.setReqType(cursor.getString(cursor.getColumnIndex("req_type")));
		pinRequestObj.setReqPin1(cursor.getString(cursor.getColumnIndex("req_pin1")));
		pinRequestObj.setReqPin2(cursor.getString(cursor.getColumnIndex("req_pin2")));
		// Boolean.valueOf gives true only for text equal to "true", ignoring case, so "false",
		// other text or NULL all become false.
		pinRequestObj.setActive(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("active"))));
		
		return pinRequestObj;
	}
}
