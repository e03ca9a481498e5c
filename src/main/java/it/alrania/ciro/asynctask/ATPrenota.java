/*
 * Sends a booking request off the main thread and hands the parsed answer to the subclass.
 * doInBackground expects seven string params in a fixed order: method (0 GET, 1 POST), departure
 * date, arrival date, user id, departure point id, arrival point id, type id. It packs all but the
 * first into one JSON object sent as the saParams parameter. onPostExecute then gives
 * prenotaCallback either the timeout marker alone or the list from JSONParser.parserPrenota.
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

public abstract class ATPrenota extends AsyncTask<String, Void, String>{

    private static String tag = ATPrenota.class.getSimpleName();

	/**
	 * Stays -1 until doInBackground reads params[0]. Any value other than 0 or 1 sends no request
	 * and returns the empty initial response.
	 */
	private int httpType = -1;

	private String dataPartenza;
	private String dataArrivo;
	private String idUtente;
	private String idPCiroPartenza;
	private String idPCiroArrivo;
	private String idTipologia;
    private String response = "";
    private ArrayList<String> parserReturnedValue;

	@Override
	protected String doInBackground(String... params) {

		httpType = Integer.parseInt(params[0]);
		dataPartenza = params[1];
		dataArrivo = params[2];
		idUtente = params[3];
		idPCiroPartenza = params[4];
		idPCiroArrivo = params[5];
		idTipologia = params[6];

        JSONObject obj = new JSONObject();
        try {
            obj.put(StaticValues.JSON_STRING_DATAPARTENZA, dataPartenza);
            obj.put(StaticValues.JSON_STRING_DATAARRIVO, dataArrivo);
            obj.put(StaticValues.JSON_STRING_IDUTENTE, idUtente);
            obj.put(StaticValues.JSON_STRING_IDPCIROPARTENZA, idPCiroPartenza);
            obj.put(StaticValues.JSON_STRING_IDPCIROARRIVO, idPCiroArrivo);
            obj.put(StaticValues.JSON_STRING_IDTIPOLOGIA, idTipologia);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<NameValuePair> input = new ArrayList<NameValuePair>();
        input.add(new BasicNameValuePair(StaticValues.SAPARAMS, obj.toString()));
        // The JSON text is URL-encoded, so a GET can append it after '?' and a POST can send the
        // same pair as its form body.
        final String paramString = URLEncodedUtils.format(input, "UTF-8");

		// 0 = GET, 1 = POST
		switch (httpType) {
		case 0:
			response = MakeHttpRequest.getHttpResponse(StaticValues.HTTP_GET_PRENOTA + "?" + paramString);
			break;
		case 1:
			response = MakeHttpRequest.postHttpResponse(StaticValues.HTTP_GET_PRENOTA, paramString);
			break;
		}

		return response;
	}

	@Override
	protected void onPostExecute(String result) {
        parserReturnedValue = new ArrayList<String>();

		// onPostExecute runs after doInBackground, so the point ids read there are set here. They
		// must be numeric text, or parseInt throws.
		if( result.equals(StaticValues.TIMEOUT_ERROR) )
			parserReturnedValue.add(result);
		else
    		parserReturnedValue = JSONParser.parserPrenota(result, Integer.parseInt(idPCiroPartenza), Integer.parseInt(idPCiroArrivo), idTipologia);
		
		prenotaCallback(parserReturnedValue);
	}
	
	public abstract void prenotaCallback(ArrayList<String> parserReturnedValues);
}
