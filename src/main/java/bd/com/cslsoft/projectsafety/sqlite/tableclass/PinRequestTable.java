/*
 * Holds the table and column names for PIN requests and the statement that creates the table, so
 * queries can share these constants. onCreate runs that statement; onUpgrade drops the table
 * whenever it is called and recreates it, so all stored rows are lost.
 */
package bd.com.cslsoft.projectsafety.sqlite.tableclass;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class PinRequestTable
{
	
	//TABLE DETAILS
	public static final String TAPPINREQ="pin_request";
	
	
	//COLUMNES
	public static final String REQTIMESTAMP="req_timestamp";
	public static final String ALARMTIME="alarm_time";
	public static final String REALALARMTIME="real_alarm_time";
	public static final String AFTERMINUTES="after_minutes";
	public static final String REQTYPE="req_type";
	public static final String REQPIN1="req_pin1";
	public static final String REQPIN2="req_pin2";
	public static final String ACTIVE="active";
	

	
	
	// Database creation SQL statement

	  private static final String sql_pinconfirmalam= 
			  "CREATE TABLE "+TAPPINREQ+"("
			  +"ID INTEGER PRIMARY KEY AUTOINCREMENT,"
			  +REQTIMESTAMP+" LONG,"
			  +ALARMTIME+" LONG,"
			  +REALALARMTIME+" LONG,"
			  +AFTERMINUTES+" INTEGER,"
			  +REQTYPE+" TEXT,"
			  +REQPIN1+" TEXT,"
			  +REQPIN2+" TEXT,"
			  +ACTIVE+" TEXT"
			  +")";

	  /**
	   * The timestamp columns typed LONG get NUMERIC affinity under SQLite's type-name rules, so
	   * whole millisecond values are stored as integers.
	   */
	  public static void onCreate(SQLiteDatabase database) {
		    database.execSQL(sql_pinconfirmalam);
		  }

		  public static void onUpgrade(SQLiteDatabase database, int oldVersion,
		      int newVersion) {
		    Log.w(PinRequestTable.class.getName(), "Upgrading database from version "
		        + oldVersion + " to " + newVersion + ", which will destroy all old data");
		    database.execSQL("DROP TABLE IF EXISTS "+TAPPINREQ);
		    onCreate(database);
		  }
}
