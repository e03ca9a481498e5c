/*
 * Holds the app's constants. Each endpoint URL is HTTP_BASE plus a path, so the ciro.server
 * property moves every request at once. Request builders, parsers and tests all read the same JSON
 * key names from here. isLogged derives login state from the stored user id. Some constants share
 * one key text, such as "id", "idUtente" and "idPrenotazione", and differ only in the value type
 * their name announces.
 */
package it.alrania.ciro.data;

import android.content.Context;

import it.alrania.ciro.R;
import it.alrania.ciro.utils.Preference;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/* ===========================================================================================
 *
 * File Name: StaticValues.java
 * 
 * Description: Constants shared by the whole app: server URLs, JSON keys, vehicle types and
 *				date formats.
 * ===========================================================================================
 */
public class StaticValues {

	/**
	 * Base URL of the server, read from the system property ciro.server. The default points at
	 * the stub server on this machine.
	 */
	public static final String HTTP_BASE = System.getProperty("ciro.server", "http://127.0.0.1:8089/ciro/");

	/**
	 * These are computed once when the class loads, so ciro.server must be set before StaticValues
	 * is first used. The base must end with '/', because each path is appended without a
	 * separator.
	 */
	public static final String HTTP_GET_PUNTI_CIRO = HTTP_BASE + "getPuntiCiro";
	public static final String HTTP_GET_CHECKDISPOVETTURE = HTTP_BASE + "checkDispoVetture";
	public static final String HTTP_GET_CHECKDISPOCOLONNINE = HTTP_BASE + "checkDispoColonnine";
	public static final String HTTP_GET_LOGIN = HTTP_BASE + "login";
	public static final String HTTP_GET_GETPRENOTAZIONE = HTTP_BASE + "getPrenotazione";
	public static final String HTTP_GET_ANNULLAPRENOTAZIONE = HTTP_BASE + "annullaPrenotazione";
	public static final String HTTP_GET_EDITPROFILE = HTTP_BASE + "editProfile";
	public static final String HTTP_GET_PRENOTA = HTTP_BASE + "prenota";

	/** Name of the query parameter holding the request's JSON object */
	public static final String SAPARAMS = "saParams";
	/** Returned by MakeHttpRequest when the server can't be reached or doesn't answer in time */
	public static final String TIMEOUT_ERROR = "TIMEOUT";
	/** A count that CiroPoints.setDisponibilita leaves unchanged */
	public static final int ignoraParametro = -1;

	/* Error structure */
	public static final String JSON_OBJECT_ERROR = "error";
	/**
	 * Keys inside the "error" object. The tests expect code 30 when getPrenotazione finds no
	 * booking for the user.
	 */
	public static final String JSON_INT_ERROR_CODE = "code";
	public static final String JSON_STRING_ERROR_DESCRIPTION = "description";

	/* Points */
	public static final String JSON_ARRAY_PUNTICIRO = "puntiCiro";
	public static final String JSON_BOOLEAN_ATTIVO = "attivo";
	/**
	 * JSON_INT_ID, JSON_LONG_ID and JSON_STRING_ID all hold the key "id". The suffix only says
	 * which getter the reader uses on it.
	 */
	public static final String JSON_INT_ID = "id";
	public static final String JSON_STRING_NOME = "nome";
	public static final String JSON_STRING_INDIRIZZO = "indirizzo";
	public static final String JSON_DOUBLE_LATITUDINE = "latitudine";
	public static final String JSON_DOUBLE_LONGITUDINE = "longitudine";

	/* Favourites */
	public static final String JSON_ARRAY_PDIS = "pdis";
	public static final String JSON_LONG_ID = "id";
	public static final String JSON_ARRAY_PREFERITI_PREFERENCES = "preferiti";

	/* User */
	public static final String JSON_STRING_USERNAME = "username";
	public static final String JSON_STRING_PASSWORD = "password";
	public static final String JSON_OBJECT_RESULTUTENTE = "utente";
	/**
	 * The key text is "idProfilo", not the constant's spelling.
	 */
	public static final String JSON_INT_IDPROFILE = "idProfilo";
	/**
	 * JSON_INT_IDUTENTE and JSON_STRING_IDUTENTE are the same key. Requests send the user id as a
	 * string, for example "1".
	 */
	public static final String JSON_INT_IDUTENTE = "idUtente";
	public static final String JSON_STRING_IDUTENTE = "idUtente";
	public static final String JSON_STRING_CITTANASCITA = "cittaNascita";
	public static final String JSON_STRING_TELEFONO = "telefono";
	public static final String JSON_STRING_EMAIL = "email";
	public static final String JSON_STRING_COGNOME = "cognome";
	public static final String JSON_STRING_DATANASCITA = "dataNascita";
	public static final String JSON_STRING_DATASCADENZAABBONAMENTO = "dataScadenzaAbbonamento";
	public static final String JSON_STRING_NUMEROCELLULARE = "numeroCellulare";
	public static final String JSON_STRING_NUOVAPASSWORD = "nuovaPassword";

	/* Vehicles */
	public static final String JSON_STRING_IDPCIROPARTENZA = "idPCiroPartenza";
	public static final String JSON_STRING_DATAPARTENZA = "dataPartenza";
	public static final String JSON_ARRAY_VETTURE = "vetture";
	public static final String JSON_STRING_ID = "id";
	public static final String JSON_STRING_TARGA = "targa";
	public static final String JSON_STRING_STATOVETTURA = "statoVettura";
	public static final String JSON_OBJECT_TIPOLOGIA = "tipologia";
	public static final String JSON_STRING_PRESA = "presa";
	public static final String JSON_STRING_IDTIPOLOGIA = "idTipologia";
	/**
	 * Codes and ids pair up: ZOE is 1 and KANGOO is 2. The tests book with these ids and expect
	 * the code text back on screen.
	 */
	public static final String JSON_STRING_TIPOLOGIA_CODICE_ZOE = "ZOE";
	public static final String JSON_STRING_TIPOLOGIA_CODICE_KANGOO = "KANGOO";
	public static final int JSON_INTEGER_ID_TIPOLOGIA_ZOE = 1;
	public static final int JSON_INTEGER_ID_TIPOLOGIA_KANGOO = 2;

	/* Sockets */
	public static final String JSON_STRING_IDPCIROARRIVO = "idPCiroArrivo";
	public static final String JSON_STRING_DATAARRIVO = "dataArrivo";
	public static final String JSON_STRING_IDPRESAPARTENZA = "idPresaPartenza";
	public static final String JSON_ARRAY_PRESE = "prese";
	public static final String JSON_STRING_SERIALNUMBER = "serialNumber";
	public static final String JSON_STRING_IDCOLONNINA = "idColonnina";
	public static final String JSON_STRING_NOMECOLONNINA = "nomeColonnina";
	public static final String JSON_STRING_SERIALNUMBERCOLONNINA = "serialNumberColonnina";

	/* Booking */
	public static final String JSON_STRING_IDPRENOTAZIONE = "idPrenotazione";
	/**
	 * Same key as JSON_STRING_IDPRENOTAZIONE. The tests send the booking id as a string when
	 * cancelling.
	 */
	public static final String JSON_INT_IDPRENOTAZIONE = "idPrenotazione";
	public static final String JSON_INT_PUNTOCIROPARTENZA = "puntoCiroPartenza";
	public static final String JSON_INT_PUNTOCIROARRIVO = "puntoCiroArrivo";
	public static final String JSON_STRING_INDIRIZZOPARTENZA = "indirizzoPartenza";
	public static final String JSON_STRING_INDIRIZZOARRIVO = "indirizzoArrivo";
	public static final String JSON_STRING_COLONNINAPARTENZA = "colonninaPartenza";
	public static final String JSON_STRING_COLONNINAARRIVO = "colonninaArrivo";
	public static final String JSON_INT_PRESAPARTENZA = "presaPartenza";
	public static final String JSON_INT_PRESAARRIVO = "presaArrivo";
	public static final String JSON_STRING_TIPOVETTURA = "tipoVettura";
	public static final String JSON_STRING_VETTURA = "vettura";

	/* Date formats */
	/** Dates sent to and received from the server */
	public static final SimpleDateFormat serviceDateFormatterasInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	/** Birth and expiry dates, once their "Z" has become "GMT+00:00" */
	public static final SimpleDateFormat serviceDateFormatterasOutput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.US);
	/**
	 * Hour and minute only, in the device's default time zone, unlike scadenzaFormatter.
	 */
	public static final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.ITALIAN);
	/**
	 * Weekday and month names come out in Italian and in lower case. The booking screen's test
	 * therefore upper-cases only the first letter before comparing.
	 */
	public static final SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE d MMMM yyyy", Locale.ITALIAN);
	/** Birth and expiry dates, which the server gives at midnight GMT */
	public static final SimpleDateFormat scadenzaFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
	static {
		// GMT keeps a midnight-GMT date on its own calendar day. In the default zone of a device
		// behind GMT, for example GMT-5, it would print as 19:00 of the previous day.
		scadenzaFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * The user is logged in while the stored user id is not empty.
	 */
	public static boolean isLogged(Context context) {
		// A missing key gets the default "" and so counts as logged out. Any non-empty id, such as
		// "1", counts as logged in, so logging out has to store an empty string.
		return !Preference.getString(context, context.getString(R.string.sp_idUtente), "").equals("");
	}
}
