/*
 * Checks vehicle availability at a departure point for a departure date in the background.
 * doInBackground puts both values into a JSON object, URL-encodes it as the form parameter
 * StaticValues.SAPARAMS, logs the GET-style URL and sends it by GET or POST. onPostExecute logs
 * the raw reply and passes the timeout marker or the parsed list to checkDisponibilitaCallback.
 */
package it.alrania.ciro.asynctask;

import android.os.AsyncTask;

import it.alrania.ciro.data.StaticValues;
import it.alrania.ciro.utils.JSONParser;
import it.alrania.ciro.utils.LogCustom;
import it.alrania.ciro.utils.MakeHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ATCheckDispoVetture extends AsyncTask<String, Void, String>{

    private static String tag = ATCheckDispoVetture.class.getSimpleName();

	private int httpType = -1;

	private String idPCiroPartenza;
	private String dataPartenza;
    private String response = "";
    private ArrayList<String> parserReturnedValue;

	@Override
	protected String doInBackground(String... params) {

		// params[0] chooses GET ("0") or POST ("1"); params[1] is the departure point id and
		// params[2] the date.
		httpType = Integer.parseInt(params[0]);
		idPCiroPartenza = params[1];
		dataPartenza = params[2];

        JSONObject obj = new JSONObject();
        try {
            obj.put(StaticValues.JSON_STRING_IDPCIROPARTENZA, idPCiroPartenza);
            obj.put(StaticValues.JSON_STRING_DATAPARTENZA, dataPartenza);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<NameValuePair> input = new ArrayList<NameValuePair>();
        input.add(new BasicNameValuePair(StaticValues.SAPARAMS, obj.toString()));
        final String paramString = URLEncodedUtils.format(input, "UTF-8");

        // The full GET-style URL is logged even when the request is sent by POST.
        LogCustom.d(tag, StaticValues.HTTP_GET_CHECKDISPOVETTURE
                                    + "?"
                                    + paramString);

		// 0 = GET, 1 = POST
		switch (httpType) {
		case 0:
			response = MakeHttpRequest.getHttpResponse(StaticValues.HTTP_GET_CHECKDISPOVETTURE + "?" + paramString);
			break;
		case 1:
			response = MakeHttpRequest.postHttpResponse(StaticValues.HTTP_GET_CHECKDISPOVETTURE, paramString);
			break;
		}

		return response;
	}

	@Override
	protected void onPostExecute(String result) {
        parserReturnedValue = new ArrayList<String>();

        LogCustom.d(tag, result);

		// The departure id saved in doInBackground must parse as an int for the parser; a timeout
		// reply skips parsing and passes a one-element list with the marker.
		if( result.equals(StaticValues.TIMEOUT_ERROR) )
			parserReturnedValue.add(result);
		else
    		parserReturnedValue = JSONParser.parserCheckDispoVetture(result, Integer.parseInt(idPCiroPartenza));
		
		checkDisponibilitaCallback(parserReturnedValue);
	}
	
	/**
	 * Gets the timeout marker alone or the parser's values, on the main thread.
	 */
	public abstract void checkDisponibilitaCallback(ArrayList<String> parserReturnedValues);
}
