package it.alrania.ciro.asynctask;

import it.alrania.ciro.data.StaticValues;
import it.alrania.ciro.utils.JSONParser;

import java.util.ArrayList;

/**
 * Sends the same request as ATCheckUser (params "0"/"1", email, password) and reads the whole
 * user with JSONParser.parserLogin.
 */
public abstract class ATLogin extends ATCheckUser{

	@Override
	protected void onPostExecute(String result) {
		ArrayList<String> parserReturnedValue = new ArrayList<String>();

		if( result.equals(StaticValues.TIMEOUT_ERROR) )
			parserReturnedValue.add(result);
		else
			parserReturnedValue = JSONParser.parserLogin(result);

		loginCallback(parserReturnedValue);
	}

	@Override
	public void checkUserCallback(ArrayList<String> values) {
	}

	public abstract void loginCallback(ArrayList<String> parserReturnedValues);
}
