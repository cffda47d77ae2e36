package bd.com.cslsoft.projectsafety.webservice;

/**
 * Gets the body of a web service reply, or null when the request failed.
 */
public interface OnResponceTaken {
	public void takeResponceMessage(String message);
}
