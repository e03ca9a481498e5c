/*
 * Wraps each android.util.Log level behind the single constant LOG. With LOG false, as set here,
 * none of these methods writes anything.
 */
package it.alrania.ciro.utils;

import android.util.Log;

public class LogCustom {

	static final boolean LOG = false; // lower this to not print the app log 

	public static void i(String tag, String string) {
		if (LOG)
			Log.i(tag, string);
	}

	public static void e(String tag, String string) {
		if (LOG)
			Log.e(tag, string);
	}

	/**
	 * The throwable variants pass the exception on, so Log appends its stack trace.
	 */
	public static void e(String tag, String string, Throwable throwable) {
		if (LOG)
			Log.e(tag, string, throwable);
	}

	public static void d(String tag, String string) {
		if (LOG)
			Log.d(tag, string);
	}

	public static void v(String tag, String string) {
		if (LOG)
			Log.v(tag, string);
	}

	public static void w(String tag, String string) {
		if (LOG)
			Log.w(tag, string);
	}

	public static void w(String tag, String string,
			Throwable throwable) {
		if (LOG)
			Log.w(tag, string, throwable);
	}

}
