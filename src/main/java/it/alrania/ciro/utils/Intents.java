package it.alrania.ciro.utils;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents that hand over to the phone, the browser and the navigator.
 */
public class Intents {

	public static Intent getIntentCall(String numero) {
		return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numero));
	}

	/**
	 * An address without a scheme, such as "www.example.it", gets http://.
	 */
	public static Intent getIntentBrowser(String indirizzo) {
		if (!indirizzo.contains("://"))
			indirizzo = "http://" + indirizzo;
		return new Intent(Intent.ACTION_VIEW, Uri.parse(indirizzo));
	}

	/**
	 * Navigation to lat,lng; mode "w" is walking, "d" driving.
	 */
	public static Intent getIntentNavigator(String lat, String lng, String mode) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + lat + "," + lng + "&mode=" + mode));
	}
}
