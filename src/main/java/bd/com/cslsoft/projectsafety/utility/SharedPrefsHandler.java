package bd.com.cslsoft.projectsafety.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bd.com.cslsoft.projectsafety.R;

/**
 * The app's values kept between runs. It uses the default shared preferences, which the two
 * settings screens write, so the server and the image scale chosen there are read here.
 */
public class SharedPrefsHandler {

	private static final String TOKEN = "token";
	private static final String IS_LITE_VERSION = "isLiteVersion";
	private static final String GCM_REG_ID = "gcmRegID";
	private static final String PIN_AUTHORITY = "pinAuthority";
	private static final String EVENT_SENT_CODE = "eventSentCode";
	private static final String TRAVEL_SENT_CODE = "travelSentCode";
	private static final String JOURNAL_SENT_CODE = "journalSentCode";
	/**
	 * Keys of the ListPreferences in res/xml/settings.xml and res/xml/settings_home.xml.
	 */
	private static final String SERVER_URL = "prefServerURL";
	private static final String IMAGE_SCALE = "prefImageScale";
	private static final String DEFAULT_IMAGE_SCALE = "50";

	private Context context;
	private SharedPreferences prefs;

	public SharedPrefsHandler(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	// Returns null when no one is logged in
	public String getToken() {
		return prefs.getString(TOKEN, null);
	}

	public void setToken(String token) {
		prefs.edit().putString(TOKEN, token).commit();
	}

	public void freeToken() {
		prefs.edit().remove(TOKEN).commit();
	}

	// The endpoint paths are appended to this address
	public String getBasedURL() {
		return prefs.getString(SERVER_URL, context.getString(R.string.default_server));
	}

	// The login reply gives the flag as a String, "true" or "false"
	public void setIsLiteVersion(String isLiteVersion) {
		prefs.edit().putString(IS_LITE_VERSION, isLiteVersion).commit();
	}

	public boolean isLiteVersion() {
		return Boolean.parseBoolean(prefs.getString(IS_LITE_VERSION, "false"));
	}

	public String getGCMRegID() {
		return prefs.getString(GCM_REG_ID, null);
	}

	public void setGCMRegID(String regID) {
		prefs.edit().putString(GCM_REG_ID, regID).commit();
	}

	public void setPinAuthority(boolean pinAuthority) {
		prefs.edit().putBoolean(PIN_AUTHORITY, pinAuthority).commit();
	}

	public boolean hasPinAuthority() {
		return prefs.getBoolean(PIN_AUTHORITY, false);
	}

	public void setEventSentCode(long eventSentCode) {
		prefs.edit().putLong(EVENT_SENT_CODE, eventSentCode).commit();
	}

	public long getEventSentCode() {
		return prefs.getLong(EVENT_SENT_CODE, 0);
	}

	public void setTravelSentCode(long travelSentCode) {
		prefs.edit().putLong(TRAVEL_SENT_CODE, travelSentCode).commit();
	}

	public long getTravelSentCode() {
		return prefs.getLong(TRAVEL_SENT_CODE, 0);
	}

	public void setJournalSentCode(long journalSentCode) {
		prefs.edit().putLong(JOURNAL_SENT_CODE, journalSentCode).commit();
	}

	public long getJournalSentCode() {
		return prefs.getLong(JOURNAL_SENT_CODE, 0);
	}

	// Percentage of the picture's size that is kept when a photo is resized
	public int getImageScaleValue() {
		return Integer.parseInt(prefs.getString(IMAGE_SCALE, DEFAULT_IMAGE_SCALE));
	}
}
