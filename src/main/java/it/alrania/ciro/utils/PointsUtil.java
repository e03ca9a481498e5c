package it.alrania.ciro.utils;

import android.location.Location;

public class PointsUtil {

	/**
	 * Both locations must be non-null.
	 */
	public static double distanceInMeters(Location a, Location b) {
		return a.distanceTo(b);
	}
}
