/*
 * Stores and checks user records in user_authentication, keeping a PBKDF2 hash of each password
 * rather than the password itself. Create and update hash the plain password with hashPassword
 * before writing. isValidUser hashes the entered password the same way, so a plain equality query
 * can compare the two. All lookups go by email through bound arguments. open() must be called
 * before any query, and close() releases the database.
 */
package bd.com.cslsoft.projectsafety.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import bd.com.cslsoft.projectsafety.sqlite.helperclass.DBHealper;
import bd.com.cslsoft.projectsafety.sqlite.model.UserAuthentication;

public class UserAuthenticationDAO {
	private SQLiteDatabase database;
	
	private DBHealper dbHealper;

	public UserAuthenticationDAO(Context context) {
		dbHealper = new DBHealper(context);
	}
	
	public void open() {
		database = dbHealper.getWritableDatabase();
	}
	
	public void close() {
		database.close();
	}
	
	/*===================================CREATE===========================================*/
	public long createAnUser(UserAuthentication userObj) {
		ContentValues values = new ContentValues();
		
		values.put("email", userObj.getEmail());
		// Expects the plain password. The salt comes from the email, so the same password gives
		// different hashes for different emails.
		values.put("password", hashPassword(userObj.getEmail(), userObj.getPassword()));
		values.put("secretekey", userObj.getPincode());
		
		return database.insert("user_authentication", null , values);
	}
	
	public long updateAnUser(UserAuthentication userObj) {
		ContentValues values = new ContentValues();
		
		// Matched by the object's email, so the email used as the WHERE key is also the one
		// written back and the one used as salt.
		String whereClause = "email=?";
		String[] whereArgs = new String[] {String.valueOf(userObj.getEmail())};
		
		values.put("email", userObj.getEmail());
		values.put("password", hashPassword(userObj.getEmail(), userObj.getPassword()));
		values.put("secretekey", userObj.getPincode());
				
		return database.update("user_authentication", values, whereClause, whereArgs);
	}
	
	public void clearallData() {
		// Remove all rows
		database.delete("user_authentication", null, null);
	}
	
	
	/*===================================READ USERNAME===========================================*/
	public UserAuthentication findUserAccordingToEmail(String email) {
		
		String selectCondition = " WHERE email=?";

		String selectQuery = "SELECT  * FROM  user_authentication" + selectCondition;
	    
	    Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(email)});
	    
	    if (cursor.moveToFirst()) {
	    	// The returned object's password field holds the stored hash, not plain text.
	    	UserAuthentication user = cursorToUser(cursor);
	    	cursor.close();
	    	return user;
	    } else {
	    	cursor.close();
	    	return null;
	    }
	}
	
	
	/*===================================READ USERNAME AND PASSWORD===========================================*/
	public boolean isValidUser(String email, String password) {
		
		String selectCondition = " WHERE email=? AND password=?";

		String selectQuery = "SELECT  * FROM  user_authentication" + selectCondition;
	    
	    // The same email and password always give the same hash, so one matching row proves the
	    // credentials. A wrong password and an unknown email both give false.
	    Cursor cursor = database.rawQuery(selectQuery,
	    		new String[]{String.valueOf(email), hashPassword(email, password)});
	    
	    if (cursor.moveToFirst()) {
	    	cursor.close();
	    	return true;
	    }
	    
	    cursor.close();
	    return false;
	}
	
	
	public String findUserPinNumberAccordingToEmail(String email) {
		
		String selectCondition = " WHERE email=?";
		String selectQuery = "SELECT  * FROM  user_authentication" + selectCondition;
	    
	    Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(email)});
	    
	    if (!cursor.moveToFirst()) {
	    	cursor.close();
	    	return null;
	    }
	    
	    // Returns the text stored under secretekey, which createAnUser fills from getPincode.
	    String pinNumber = cursor.getString(cursor.getColumnIndex("secretekey"));
	    
	    cursor.close();
	    
	    return pinNumber;
	}
	

	// A slow hash salted with the email, so the password column holds no password.
	private String hashPassword(String email, String password) {
		try {
			// The salt is "user_authentication:" followed by the email in UTF-8. 10000 PBKDF2
			// rounds produce 256 bits, which is 32 bytes, and Base64 without line breaks turns
			// those into a 44-character string. A null password or email is hashed as the text
			// "null".
			PBEKeySpec spec = new PBEKeySpec(String.valueOf(password).toCharArray(),
					("user_authentication:" + email).getBytes("UTF-8"), 10000, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException | UnsupportedEncodingException e) {
			// Checked exceptions are wrapped, so a missing algorithm surfaces as an unchecked
			// RuntimeException from every create, update or login check.
			throw new RuntimeException(e);
		}
	}

	private UserAuthentication cursorToUser(Cursor cursor) {
		UserAuthentication user = new UserAuthentication();

		user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
		user.setPincode(cursor.getString(cursor.getColumnIndex("secretekey")));

		return user;
	}
}
