/*
 * Builds an Android Location, with an empty provider name, from the given latitude, longitude and
 * altitude.
 */
package it.alrania.ciro.utils;

import android.location.Location;

public class LocationFactory {

	public static Location createLocation(double lat, double lng, double alt) {
		Location location = new Location("");
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAltitude(alt);
		return location;
	}
}
