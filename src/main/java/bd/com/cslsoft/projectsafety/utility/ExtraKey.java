package bd.com.cslsoft.projectsafety.utility;

// Keys for values passed between activities through intents

public class ExtraKey 
{
	/**
	 * The sender and receiver must both use this key for the event object.
	 */
	public static String EVENT_OBJ_KEY="event_obj";
}
