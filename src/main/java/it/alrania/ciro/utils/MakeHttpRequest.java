package it.alrania.ciro.utils;

import it.alrania.ciro.data.StaticValues;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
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
		return httpResponse(url, "GET");
	}

	public static String postHttpResponse(String url) {
		return httpResponse(url, "POST");
	}

	private static String httpResponse(String url, String method) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);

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
