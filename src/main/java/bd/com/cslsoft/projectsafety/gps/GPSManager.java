package bd.com.cslsoft.projectsafety.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Keeps the newest GPS fix. getLocation starts listening when GPS is on, so calling it once gets a
 * fix going for a later call.
 */
public class GPSManager implements LocationListener {

	// Minimum time and distance between updates
	private static final long MIN_TIME_MS = 1000;
	private static final float MIN_DISTANCE_M = 0;

	private LocationManager locationManager;
	private Location location;
	private boolean isListening = false;

	public GPSManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean isEnableGPS() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public void startListening() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS,
				MIN_DISTANCE_M, this);
		isListening = true;
	}

	public void stopUsingGPS() {
		locationManager.removeUpdates(this);
		isListening = false;
	}

	/**
	 * The newest fix the listener got, else the last known position (null when there is none).
	 */
	public Location getLocation() {
		if (!isListening && isEnableGPS()) {
			startListening();
		}
		if (location != null) {
			return location;
		}
		Location lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (lastKnown == null) {
			lastKnown = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return lastKnown;
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.v("GPSManager", "Location changed");
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
