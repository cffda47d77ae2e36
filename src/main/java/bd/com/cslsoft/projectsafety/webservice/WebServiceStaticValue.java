package bd.com.cslsoft.projectsafety.webservice;

/**
 * Values shared with the web service: the API key, the endpoint paths that are appended to
 * SharedPrefsHandler.getBasedURL(), and the keys of the JSON replies.
 */
public class WebServiceStaticValue {

	public static final String API_KEY = "c5f2a8e1d7b34c69";

	// Endpoints, relative to the server picked in the settings
	public static final String LOGIN_URL = "login";
	public static final String CHECK_TOKEN = "check_token";
	public static final String GETEVENTS = "get_events";
	public static final String CHECKPIN = "check_pin";
	public static final String CHECK_GCM_REGID = "check_gcm_regid";
	public static final String GCM = "gcm";
	public static final String EMERGENCY = "emergency";
	public static final String EVENT = "event";
	public static final String EDITEVENT = "event_edit";
	public static final String TRAVEL = "travel";
	public static final String EDITTRAVEL = "travel_edit";
	public static final String JOURNAL = "journal";
	public static final String GPSTAG = "gpstag";
	public static final String PIN = "pin";
	public static final String REQUESTCANCEL = "request_cancel";

	// Opened in a browser, so it is a whole address
	public static final String SIGN_UP_URL = "https://www.example.com/signup";

	// Keys of the JSON replies
	public static final String RESPONCE_STATUS = "status";
	public static final String RESPONCE_TOKEN = "token";
	public static final String ISLITEVERSION = "is_lite_version";
	public static final String ACTION = "action";
	public static final String MESSAGE = "message";
	public static final String ERROR = "error";

	// Value of ERROR when the key or the token is not accepted
	public static final String INVALID_TOKEN = "invalid_token";

	public static final String WRONG_PIN_NOTIFICATION_MESSAGE = "The Notification Time must be at least 10 minutes later than the Current Time.";

	public static final long _10SECOND = 10 * 1000L;
	public static final long _30SECOND = 30 * 1000L;
}
