/*
 * Opens the SQLite database file "sand" at schema version 2. It creates both tables on first open
 * and passes upgrades from an older version to each table class in turn.
 */
package bd.com.cslsoft.projectsafety.sqlite.helperclass;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import bd.com.cslsoft.projectsafety.sqlite.tableclass.PinRequestTable;
import bd.com.cslsoft.projectsafety.sqlite.tableclass.UserAuthenticationTable;

public class DBHealper extends SQLiteOpenHelper {

	private static final String DBNAME = "sand";

	public DBHealper(Context context) {
		// Raising 2 makes SQLiteOpenHelper run onUpgrade on existing installs.
		super(context, DBNAME, null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		UserAuthenticationTable.onCreate(db);
		PinRequestTable.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		UserAuthenticationTable.onUpgrade(db, oldVersion, newVersion);
		PinRequestTable.onUpgrade(db, oldVersion, newVersion);
	}

}
