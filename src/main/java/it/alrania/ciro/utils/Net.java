/*
 * Answers connectivity questions through ConnectivityManager and finds a local IP address.
 * isOnline accepts Wi-Fi or mobile that is connected or still connecting. isWiFiOnline needs Wi-Fi
 * fully connected, and is3GOnline needs mobile at a subtype numbered at or above UMTS;
 * isWifi3GOnline combines these two. These two write their lookup into the shared static field
 * net, while isOnline uses a local variable of the same name.
 */
package it.alrania.ciro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class Net {

	private static final boolean D = false;
	private static final String TAG = "Net";

	private static NetworkInfo net = null;

	public static boolean isOnline(Context c) {

		Boolean online = false;

		NetworkInfo net = ((ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(
						ConnectivityManager.TYPE_WIFI);
		if (net != null) {
			online = net.isConnectedOrConnecting();
		}

		// Mobile is queried only when Wi-Fi is absent or not connecting.
		if (online == false) {
			net = ((ConnectivityManager) c
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (net != null) {
				online = net.isConnectedOrConnecting();
			}
		}

		return online;
	}

	public static boolean isWifi3GOnline(Context c) {
		return (isWiFiOnline(c) || is3GOnline(c));
	}

	public static boolean isWiFiOnline(Context c) {

		Boolean online = false;

		if (online == false) {
			net = ((ConnectivityManager) c
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (net != null) {
				online = net.isConnected();
			}
		}
		return online;
	}

	public static boolean is3GOnline(Context c) {

		Boolean online = false;

		if (online == false) {
			net = ((ConnectivityManager) c
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (net != null) {
				// Subtypes numbered below NETWORK_TYPE_UMTS make this false even when the link is
				// connected.
				online = net.isConnectedOrConnecting()
						&& net.getSubtype() >= TelephonyManager.NETWORK_TYPE_UMTS;
			}
		}
		return online;
	}

	/**
	 * Returns the first non-loopback address in enumeration order, which may be IPv4 or IPv6. It
	 * returns null when no such address exists or the interface list cannot be read.
	 */
	static public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {

						return inetAddress.getHostAddress().toString(); // works with an ip address
					}
				}
			}
		} catch (SocketException ex) {
			LogCustom.e(TAG, ex.toString());
		}
		return null;
	}

}
