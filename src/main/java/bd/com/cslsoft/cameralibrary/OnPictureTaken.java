package bd.com.cslsoft.cameralibrary;

/**
 * Gets the JPEG that CustomCamera took.
 */
public interface OnPictureTaken {
	public void pictureTaken(byte[] data);
}
