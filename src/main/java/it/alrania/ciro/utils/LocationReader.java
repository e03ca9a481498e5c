package it.alrania.ciro.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Reads the user's position from the GPS and network providers between start() and stop(), and
 * hands each fix to the OnLocationObtainedListener.
 */
public class LocationReader implements LocationListener {

	private static final String tag = LocationReader.class.getSimpleName();
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private LocationManager locationManager;
	private OnLocationObtainedListener listener;
	private Location lastLocation;

	public interface OnLocationObtainedListener {
		void onLocationObtained(Location loc);
	}

	public LocationReader(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setOnLocationObtainedListener(OnLocationObtainedListener listener) {
		this.listener = listener;
	}

	/**
	 * A provider missing on the device, or a location permission not granted, leaves that
	 * provider out.
	 */
	public void start() {
		for (String provider : PROVIDERS) {
			try {
				locationManager.requestLocationUpdates(provider, 0, 0, this);
			} catch (RuntimeException e) {
				LogCustom.w(tag, provider, e);
			}
		}
	}

	public void stop() {
		locationManager.removeUpdates(this);
	}

	/**
	 * The latest fix, else the providers' last known one, else null.
	 */
	public Location getLastKnownLocation() {
		for (int i = 0; lastLocation == null && i < PROVIDERS.length; i++) {
			try {
				lastLocation = locationManager.getLastKnownLocation(PROVIDERS[i]);
			} catch (RuntimeException e) {
				LogCustom.w(tag, PROVIDERS[i], e);
			}
		}
		return lastLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		lastLocation = location;
		if (listener != null)
			listener.onLocationObtained(location);
	}
}
