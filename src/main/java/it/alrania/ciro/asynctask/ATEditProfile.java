/*
 * Sends a profile update in the background with a user id, phone number and new password. The
 * three values are put into one JSON object under the mobile number and new password keys,
 * URL-encoded as StaticValues.SAPARAMS and sent by GET or POST. onPostExecute passes the timeout
 * marker or the parsed reply to editProfileCallback.
 */
package it.alrania.ciro.asynctask;

import android.os.AsyncTask;

import it.alrania.ciro.data.StaticValues;
import it.alrania.ciro.utils.JSONParser;
import it.alrania.ciro.utils.MakeHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ATEditProfile extends AsyncTask<String, Void, String>{

    private static String tag = ATEditProfile.class.getSimpleName();

	private int httpType = -1;

	private String idUtente;
	private String telefono;
	private String password;
    private String response = "";
    private ArrayList<String> parserReturnedValue;

	@Override
	protected String doInBackground(String... params) {

		// params[0] is "0" for GET or "1" for POST, followed by user id, phone and new password in
		// that order.
		httpType = Integer.parseInt(params[0]);
		idUtente = params[1];
		telefono = params[2];
		password = params[3];

        JSONObject obj = new JSONObject();
        try {
            obj.put(StaticValues.JSON_STRING_IDUTENTE, idUtente);
            obj.put(StaticValues.JSON_STRING_NUMEROCELLULARE, telefono);
            obj.put(StaticValues.JSON_STRING_NUOVAPASSWORD, password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<NameValuePair> input = new ArrayList<NameValuePair>();
        input.add(new BasicNameValuePair(StaticValues.SAPARAMS, obj.toString()));
        final String paramString = URLEncodedUtils.format(input, "UTF-8");

		// 0 = GET, 1 = POST
		switch (httpType) {
		case 0:
			response = MakeHttpRequest.getHttpResponse(StaticValues.HTTP_GET_EDITPROFILE + "?" + paramString);
			break;
		case 1:
			response = MakeHttpRequest.postHttpResponse(StaticValues.HTTP_GET_EDITPROFILE, paramString);
			break;
		}

		return response;
	}

	@Override
	protected void onPostExecute(String result) {
        parserReturnedValue = new ArrayList<String>();

		// A timeout reply yields a one-element list with the marker instead of
		// JSONParser.parserEditProfile output.
		if( result.equals(StaticValues.TIMEOUT_ERROR) )
			parserReturnedValue.add(result);
		else
    		parserReturnedValue = JSONParser.parserEditProfile(result);
		
		editProfileCallback(parserReturnedValue);
	}
	
	/**
	 * Called on the main thread with the timeout marker or the parsed values.
	 */
	public abstract void editProfileCallback(ArrayList<String> parserReturnedValues);
}
