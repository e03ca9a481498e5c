/*
 * Downloads the point list in the background with no request parameters, by GET or POST. The
 * Context given to the constructor is passed to JSONParser.parserGetPuntiCiro along with the
 * reply. getPuntiCiroCallback then receives the timeout marker or the parser's values.
 */
package it.alrania.ciro.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import it.alrania.ciro.data.StaticValues;
import it.alrania.ciro.utils.JSONParser;
import it.alrania.ciro.utils.MakeHttpRequest;

import java.util.ArrayList;

public abstract class ATGetPuntiCiro extends AsyncTask<String, Void, String>{
	
    private static String tag = ATGetPuntiCiro.class.getSimpleName();

	private int httpType = -1;

    private String response = "";
    private ArrayList<String> parserReturnedValue;
    private Context mContext;

    public ATGetPuntiCiro(Context context) {
        this.mContext = context;
    }

	@Override
	protected String doInBackground(String... params) {
		// Only params[0] is read: "0" for GET, "1" for POST.
		httpType = Integer.parseInt(params[0]);

		// 0 = GET, 1 = POST
		switch (httpType) {
		case 0:
			response = MakeHttpRequest.getHttpResponse(StaticValues.HTTP_GET_PUNTI_CIRO);
			break;
		case 1:
			response = MakeHttpRequest.postHttpResponse(StaticValues.HTTP_GET_PUNTI_CIRO);
			break;
		}

		return response;
	}

	@Override
	protected void onPostExecute(String result) {
        parserReturnedValue = new ArrayList<String>();

		// A timeout skips parsing and passes a one-element list with StaticValues.TIMEOUT_ERROR.
		if( result.equals(StaticValues.TIMEOUT_ERROR) )
			parserReturnedValue.add(result);
		else
    		parserReturnedValue = JSONParser.parserGetPuntiCiro(mContext, result);
		
		getPuntiCiroCallback(parserReturnedValue);
	}
	
	public abstract void getPuntiCiroCallback(ArrayList<String> parserReturnedValues);
}
