package it.alrania.ciro.utils;

import it.alrania.ciro.data.StaticValues;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls of the asynctasks. Each returns the response body, or
 * StaticValues.TIMEOUT_ERROR when the server can't be reached or doesn't answer in time, never
 * null.
 */
public class MakeHttpRequest {

	private static final String tag = MakeHttpRequest.class.getSimpleName();
	private static final int TIMEOUT = 10000; // ms

	public static String getHttpResponse(String url) {
		return httpResponse(url, "GET", null);
	}

	public static String postHttpResponse(String url) {
		return httpResponse(url, "POST", null);
	}

	/** POST with the encoded parameters (name=value&...) as a form body, out of the address. */
	public static String postHttpResponse(String url, String params) {
		return httpResponse(url, "POST", params);
	}

	private static String httpResponse(String url, String method, String params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (params != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(params.getBytes("UTF-8"));
				out.close();
			}

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			LogCustom.e(tag, url, e);
			return StaticValues.TIMEOUT_ERROR;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
