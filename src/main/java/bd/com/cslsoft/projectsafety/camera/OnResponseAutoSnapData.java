package bd.com.cslsoft.projectsafety.camera;

/**
 * Gets the JPEG that AutoSnap took.
 */
public interface OnResponseAutoSnapData {
	public void takeAutoSnapData(byte[] data);
}
