/*
 * Holds the table and column names for stored login details and the statement that creates the
 * table. onCreate runs it; onUpgrade drops the table on any call and recreates it empty.
 */
package bd.com.cslsoft.projectsafety.sqlite.tableclass;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class UserAuthenticationTable 
{
	public static final String TABLENAME_AUTHORITY="user_authentication";
	public static final String EMAIL="email";
	public static final String PASSWORD="password";
	public static final String SECRETKEY="secretekey";
	
	private static final String sql_authentication=
			"CREATE TABLE  "+TABLENAME_AUTHORITY+" (" +
			"ID INTEGER PRIMARY KEY AUTOINCREMENT," +
			EMAIL+" TEXT," +
			PASSWORD+" TEXT," +
			SECRETKEY+" TEXT)";
	
	 public static void onCreate(SQLiteDatabase database) {
		    database.execSQL(sql_authentication);
		  }

	  public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		    Log.w(UserAuthenticationTable.class.getName(),"Upgrading database from version " + oldVersion + " to "+ newVersion + ", which will destroy all old data"); 
		    // IF EXISTS lets the drop succeed when the table was never created, so the rebuild
		    // still runs.
		    database.execSQL("DROP TABLE IF EXISTS "+TABLENAME_AUTHORITY);
		   onCreate(database);
		  }
			  

}
