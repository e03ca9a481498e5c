/*
 * Sostituisce il server dell'operatore per le prove dell'app. Serve, sui percorsi delle URL
 * HTTP_GET_* di StaticValues, i punti, le vetture e le prese libere di un punto a una data,
 * il login (usato anche per la verifica dell'utente), la prenotazione, la sua lettura e il suo
 * annullamento e la modifica del profilo. Ogni richiesta porta un oggetto JSON nel parametro
 * StaticValues.SAPARAMS; ogni risposta e' JSON con l'oggetto errore (codice 0 se tutto va bene) e
 * i dati che legge JSONParser. I dati iniziali (punti, prese, vetture, utenti) vengono da
 * dati.json; lo stato (prenotazioni, profili modificati) vive solo in memoria e si perde alla
 * chiusura. Ascolta solo su 127.0.0.1.
 */
package it.alrania.ciro.server;

import static it.alrania.ciro.data.StaticValues.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerCiro {

	/** Chiave dell'elenco degli utenti in dati.json */
	public static final String JSON_ARRAY_UTENTI = "utenti";
	/** Chiave interna della prenotazione: id della vettura impegnata */
	public static final String JSON_INT_IDVETTURA = "idVettura";

	/* Codici di errore */
	public static final int OK = 0;
	public static final int ERR_PARAMETRI = 1;
	public static final int ERR_DATA = 2;
	public static final int ERR_CREDENZIALI_VUOTE = 7;
	public static final int ERR_PUNTO = 10;
	public static final int ERR_PRESE = 11;
	public static final int ERR_VETTURE = 12;
	public static final int ERR_TIPOLOGIA = 13;
	public static final int ERR_UTENTE = 20;
	public static final int ERR_GIA_PRENOTATO = 21;
	public static final int ERR_NESSUNA_PRENOTAZIONE = 30;
	public static final int ERR_PRENOTAZIONE_SCONOSCIUTA = 31;
	public static final int ERR_CREDENZIALI = 41;
	public static final int ERR_SERVIZIO = 404;
	public static final int ERR_INTERNO = 500;

	private static final String[] CAMPI_PUNTO = { JSON_BOOLEAN_ATTIVO, JSON_INT_ID, JSON_STRING_NOME, JSON_STRING_INDIRIZZO, JSON_DOUBLE_LATITUDINE, JSON_DOUBLE_LONGITUDINE };
	private static final String[] CAMPI_PRESA = { JSON_STRING_ID, JSON_STRING_SERIALNUMBER, JSON_STRING_NOME, JSON_STRING_IDCOLONNINA, JSON_STRING_NOMECOLONNINA, JSON_STRING_SERIALNUMBERCOLONNINA };
	private static final String[] CAMPI_UTENTE = { JSON_INT_IDPROFILE, JSON_INT_IDUTENTE, JSON_STRING_CITTANASCITA, JSON_STRING_TELEFONO, JSON_STRING_EMAIL, JSON_STRING_NOME, JSON_STRING_COGNOME, JSON_STRING_DATANASCITA, JSON_STRING_DATASCADENZAABBONAMENTO };
	private static final String[] SERVIZI = { HTTP_GET_PUNTI_CIRO, HTTP_GET_CHECKDISPOVETTURE, HTTP_GET_CHECKDISPOCOLONNINE, HTTP_GET_LOGIN, HTTP_GET_GETPRENOTAZIONE, HTTP_GET_ANNULLAPRENOTAZIONE, HTTP_GET_EDITPROFILE, HTTP_GET_PRENOTA };

	/* Stato: tutto protetto dal lock su stato */
	private final Object stato = new Object();
	private final JSONArray punti;
	private final JSONArray utenti;
	private final List<JSONObject> prenotazioni = new ArrayList<JSONObject>();
	private int prossimaPrenotazione = 1;
	private final SimpleDateFormat formatoData = new SimpleDateFormat(serviceDateFormatterasInput.toPattern(), Locale.US);

	/** Gli indirizzi (percorso e query) delle richieste ricevute, per le prove */
	public final List<String> indirizzi = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;
	private final ExecutorService esecutore = Executors.newCachedThreadPool();

	/**
	 * Carica i dati e avvia il server su 127.0.0.1:porta (0 = una porta libera, vedi getPorta).
	 * fileDati e' un percorso di file o, se il file non esiste, una risorsa accanto a questa classe.
	 */
	public ServerCiro(int porta, String fileDati) throws IOException {
		try {
			JSONObject dati = new JSONObject(leggi(fileDati));
			punti = dati.getJSONArray(JSON_ARRAY_PUNTICIRO);
			utenti = dati.getJSONArray(JSON_ARRAY_UTENTI);
		} catch (JSONException e) {
			throw new IOException("Dati non validi in " + fileDati + ": " + e.getMessage(), e);
		}
		formatoData.setLenient(false);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		server.createContext("/", this::gestisci);
		server.setExecutor(esecutore);
		server.start();
	}

	public static ServerCiro start(int porta, String fileDati) throws IOException {
		return new ServerCiro(porta, fileDati);
	}

	public void stop() {
		server.stop(0);
		esecutore.shutdownNow();
	}

	public int getPorta() {
		return server.getAddress().getPort();
	}

	/** Argomenti facoltativi: porta (altrimenti quella di StaticValues.HTTP_BASE) e file dei dati. */
	public static void main(String[] args) throws IOException {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : URI.create(HTTP_BASE).getPort();
		String fileDati = args.length > 1 ? args[1] : "stubs/server/it/alrania/ciro/server/dati.json";
		ServerCiro server = new ServerCiro(porta < 0 ? 80 : porta, fileDati);
		System.out.println("ServerCiro in ascolto su http://127.0.0.1:" + server.getPorta() + percorso(HTTP_BASE));
	}

	private static String percorso(String url) {
		return URI.create(url).getPath();
	}

	private static String leggi(String fileDati) throws IOException {
		InputStream in = fileDati != null && new File(fileDati).isFile() ? new FileInputStream(fileDati)
				: ServerCiro.class.getResourceAsStream(fileDati == null ? "dati.json" : new File(fileDati).getName());
		if (in == null)
			throw new FileNotFoundException(fileDati);
		try (InputStream dati = in) {
			return new String(dati.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/* ---------------------------------- HTTP ---------------------------------- */

	private void gestisci(HttpExchange scambio) throws IOException {
		JSONObject risposta;
		int codiceHttp = 200;
		try {
			String percorso = scambio.getRequestURI().getPath();
			indirizzi.add(scambio.getRequestURI().toString());
			JSONObject parametri = leggiParametri(scambio);
			synchronized (stato) {
				risposta = elabora(percorso, parametri);
			}
			if (risposta.getJSONObject(JSON_OBJECT_ERROR).getInt(JSON_INT_ERROR_CODE) == ERR_SERVIZIO)
				codiceHttp = 404;
		} catch (Exception e) {
			risposta = errore(ERR_INTERNO, "Errore interno del server: " + e);
		}
		byte[] corpo = risposta.toString().getBytes(StandardCharsets.UTF_8);
		scambio.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		scambio.sendResponseHeaders(codiceHttp, corpo.length);
		try (OutputStream out = scambio.getResponseBody()) {
			out.write(corpo);
		}
	}

	/** L'oggetto JSON del parametro SAPARAMS (dalla query o da un corpo POST form), o null. */
	private static JSONObject leggiParametri(HttpExchange scambio) throws IOException {
		String query = scambio.getRequestURI().getRawQuery();
		if ("POST".equalsIgnoreCase(scambio.getRequestMethod())) {
			String corpo = new String(scambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			query = query == null ? corpo : query + "&" + corpo;
		}
		if (query == null)
			return null;
		for (String coppia : query.split("&")) {
			int uguale = coppia.indexOf('=');
			try {
				if (uguale > 0 && URLDecoder.decode(coppia.substring(0, uguale), StandardCharsets.UTF_8).equals(SAPARAMS))
					return new JSONObject(URLDecoder.decode(coppia.substring(uguale + 1), StandardCharsets.UTF_8));
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	private JSONObject elabora(String percorso, JSONObject p) throws JSONException {
		if (percorso.equals(percorso(HTTP_GET_PUNTI_CIRO)))
			return puntiCiro();
		boolean noto = false;
		for (String url : SERVIZI)
			noto |= percorso.equals(percorso(url));
		if (!noto)
			return errore(ERR_SERVIZIO, "Servizio inesistente: " + percorso);
		if (p == null)
			return errore(ERR_PARAMETRI, "Parametri mancanti o non validi");
		if (percorso.equals(percorso(HTTP_GET_CHECKDISPOVETTURE)))
			return checkDispoVetture(p);
		if (percorso.equals(percorso(HTTP_GET_CHECKDISPOCOLONNINE)))
			return checkDispoColonnine(p);
		if (percorso.equals(percorso(HTTP_GET_LOGIN)))
			return login(p);
		if (percorso.equals(percorso(HTTP_GET_PRENOTA)))
			return prenota(p);
		if (percorso.equals(percorso(HTTP_GET_GETPRENOTAZIONE)))
			return getPrenotazione(p);
		if (percorso.equals(percorso(HTTP_GET_ANNULLAPRENOTAZIONE)))
			return annullaPrenotazione(p);
		return editProfile(p);
	}

	/* -------------------------------- Servizi -------------------------------- */

	private JSONObject puntiCiro() throws JSONException {
		JSONArray elenco = new JSONArray();
		for (int i = 0; i < punti.length(); i++)
			elenco.put(new JSONObject(punti.getJSONObject(i), CAMPI_PUNTO));
		return errore(OK, "").put(JSON_ARRAY_PUNTICIRO, elenco);
	}

	private JSONObject checkDispoVetture(JSONObject p) throws JSONException {
		JSONObject punto = cercaPunto(p.optString(JSON_STRING_IDPCIROPARTENZA));
		if (punto == null)
			return errore(ERR_PUNTO, "Punto di partenza inesistente o non attivo");
		Date data = data(p.optString(JSON_STRING_DATAPARTENZA));
		if (data == null)
			return errore(ERR_DATA, "Data di partenza non valida");
		JSONArray vetture = new JSONArray();
		JSONArray parcheggiate = punto.getJSONArray(JSON_ARRAY_VETTURE);
		for (int i = 0; i < parcheggiate.length(); i++) {
			JSONObject v = parcheggiate.getJSONObject(i);
			vetture.put(new JSONObject()
					.put(JSON_STRING_ID, v.getInt(JSON_STRING_ID))
					.put(JSON_STRING_TARGA, v.getString(JSON_STRING_TARGA))
					.put(JSON_STRING_STATOVETTURA, v.getString(JSON_STRING_STATOVETTURA))
					.put(JSON_OBJECT_TIPOLOGIA, v.getString(JSON_OBJECT_TIPOLOGIA))
					.put(JSON_STRING_PRESA, vetturaImpegnata(v.getInt(JSON_STRING_ID), data, data) ? JSONObject.NULL : v.get(JSON_STRING_PRESA)));
		}
		return errore(OK, "").put(JSON_ARRAY_VETTURE, vetture);
	}

	private JSONObject checkDispoColonnine(JSONObject p) throws JSONException {
		JSONObject punto = cercaPunto(p.optString(JSON_STRING_IDPCIROARRIVO));
		if (punto == null)
			return errore(ERR_PUNTO, "Punto di arrivo inesistente o non attivo");
		Date data = data(p.optString(JSON_STRING_DATAARRIVO));
		if (data == null)
			return errore(ERR_DATA, "Data di arrivo non valida");
		JSONArray libere = preseLibere(punto, data, data);
		if (libere.length() == 0)
			return errore(ERR_PRESE, "Nessuna presa libera al punto di arrivo");
		return errore(OK, "").put(JSON_ARRAY_PRESE, libere);
	}

	private JSONObject login(JSONObject p) throws JSONException {
		String email = p.optString(JSON_STRING_USERNAME).trim();
		String password = p.optString(JSON_STRING_PASSWORD);
		if (email.isEmpty() || password.isEmpty())
			return errore(ERR_CREDENZIALI_VUOTE, "Inserire email e password");
		for (int i = 0; i < utenti.length(); i++) {
			JSONObject u = utenti.getJSONObject(i);
			if (email.equalsIgnoreCase(u.getString(JSON_STRING_EMAIL)) && password.equals(u.getString(JSON_STRING_PASSWORD)))
				return errore(OK, "").put(JSON_OBJECT_RESULTUTENTE, new JSONObject(u, CAMPI_UTENTE));
		}
		return errore(ERR_CREDENZIALI, "Email o password errati");
	}

	private JSONObject prenota(JSONObject p) throws JSONException {
		JSONObject utente = cercaUtente(p.optString(JSON_STRING_IDUTENTE));
		if (utente == null)
			return errore(ERR_UTENTE, "Utente inesistente");
		Date partenza = data(p.optString(JSON_STRING_DATAPARTENZA));
		Date arrivo = data(p.optString(JSON_STRING_DATAARRIVO));
		if (partenza == null || arrivo == null)
			return errore(ERR_DATA, "Data di partenza o di arrivo non valida");
		if (!arrivo.after(partenza))
			return errore(ERR_DATA, "La data di arrivo deve essere successiva a quella di partenza");
		String tipologia = p.optString(JSON_STRING_IDTIPOLOGIA).trim();
		if (tipologia.equals("" + JSON_INTEGER_ID_TIPOLOGIA_ZOE))
			tipologia = JSON_STRING_TIPOLOGIA_CODICE_ZOE;
		else if (tipologia.equals("" + JSON_INTEGER_ID_TIPOLOGIA_KANGOO))
			tipologia = JSON_STRING_TIPOLOGIA_CODICE_KANGOO;
		else
			return errore(ERR_TIPOLOGIA, "Tipologia di vettura inesistente");
		JSONObject puntoPartenza = cercaPunto(p.optString(JSON_STRING_IDPCIROPARTENZA));
		JSONObject puntoArrivo = cercaPunto(p.optString(JSON_STRING_IDPCIROARRIVO));
		if (puntoPartenza == null || puntoArrivo == null)
			return errore(ERR_PUNTO, "Punto di partenza o di arrivo inesistente o non attivo");
		if (prenotazioneDi(utente.getInt(JSON_INT_IDUTENTE)) != null)
			return errore(ERR_GIA_PRENOTATO, "L'utente ha gia' una prenotazione");

		JSONObject vettura = null;
		JSONArray parcheggiate = puntoPartenza.getJSONArray(JSON_ARRAY_VETTURE);
		for (int i = 0; i < parcheggiate.length() && vettura == null; i++) {
			JSONObject v = parcheggiate.getJSONObject(i);
			if (tipologia.equals(v.getString(JSON_OBJECT_TIPOLOGIA)) && !vetturaImpegnata(v.getInt(JSON_STRING_ID), partenza, arrivo))
				vettura = v;
		}
		if (vettura == null)
			return errore(ERR_VETTURE, "Nessuna vettura " + tipologia + " libera al punto di partenza");
		JSONArray libere = preseLibere(puntoArrivo, partenza, arrivo);
		if (libere.length() == 0)
			return errore(ERR_PRESE, "Nessuna presa libera al punto di arrivo");
		JSONObject presaArrivo = libere.getJSONObject(0);
		JSONObject presaPartenza = cercaPresa(puntoPartenza, vettura.getInt(JSON_STRING_PRESA));

		JSONObject prenotazione = new JSONObject()
				.put(JSON_INT_IDPRENOTAZIONE, prossimaPrenotazione++)
				.put(JSON_INT_IDUTENTE, utente.getInt(JSON_INT_IDUTENTE))
				.put(JSON_STRING_DATAPARTENZA, formatoData.format(partenza))
				.put(JSON_STRING_DATAARRIVO, formatoData.format(arrivo))
				.put(JSON_INT_PUNTOCIROPARTENZA, puntoPartenza.getInt(JSON_INT_ID))
				.put(JSON_INT_PUNTOCIROARRIVO, puntoArrivo.getInt(JSON_INT_ID))
				.put(JSON_STRING_INDIRIZZOPARTENZA, puntoPartenza.getString(JSON_STRING_INDIRIZZO))
				.put(JSON_STRING_INDIRIZZOARRIVO, puntoArrivo.getString(JSON_STRING_INDIRIZZO))
				.put(JSON_STRING_COLONNINAPARTENZA, presaPartenza == null ? "" : presaPartenza.getString(JSON_STRING_NOMECOLONNINA))
				.put(JSON_INT_PRESAPARTENZA, vettura.getInt(JSON_STRING_PRESA))
				.put(JSON_STRING_COLONNINAARRIVO, presaArrivo.getString(JSON_STRING_NOMECOLONNINA))
				.put(JSON_INT_PRESAARRIVO, presaArrivo.getInt(JSON_STRING_ID))
				.put(JSON_INT_IDVETTURA, vettura.getInt(JSON_STRING_ID))
				.put(JSON_STRING_VETTURA, vettura.getString(JSON_STRING_TARGA))
				.put(JSON_STRING_TARGA, vettura.getString(JSON_STRING_TARGA))
				.put(JSON_STRING_TIPOVETTURA, tipologia);
		prenotazioni.add(prenotazione);
		return conPrenotazione(prenotazione);
	}

	private JSONObject getPrenotazione(JSONObject p) throws JSONException {
		JSONObject utente = cercaUtente(p.optString(JSON_STRING_IDUTENTE));
		if (utente == null)
			return errore(ERR_UTENTE, "Utente inesistente");
		JSONObject prenotazione = prenotazioneDi(utente.getInt(JSON_INT_IDUTENTE));
		if (prenotazione == null)
			return errore(ERR_NESSUNA_PRENOTAZIONE, "Nessuna prenotazione attiva per l'utente");
		return conPrenotazione(prenotazione);
	}

	private JSONObject annullaPrenotazione(JSONObject p) throws JSONException {
		String id = p.optString(JSON_STRING_IDPRENOTAZIONE).trim();
		for (JSONObject prenotazione : prenotazioni)
			if (prenotazione.optString(JSON_INT_IDPRENOTAZIONE).equals(id)) {
				prenotazioni.remove(prenotazione);
				return errore(OK, "");
			}
		return errore(ERR_PRENOTAZIONE_SCONOSCIUTA, "Prenotazione inesistente");
	}

	private JSONObject editProfile(JSONObject p) throws JSONException {
		JSONObject utente = cercaUtente(p.optString(JSON_STRING_IDUTENTE));
		if (utente == null)
			return errore(ERR_UTENTE, "Utente inesistente");
		String password = p.optString(JSON_STRING_NUOVAPASSWORD);
		if (password.isEmpty())
			return errore(ERR_CREDENZIALI_VUOTE, "La nuova password non puo' essere vuota");
		utente.put(JSON_STRING_TELEFONO, p.optString(JSON_STRING_NUMEROCELLULARE).trim());
		utente.put(JSON_STRING_PASSWORD, password);
		return errore(OK, "");
	}

	/* -------------------------------- Supporto -------------------------------- */

	private static JSONObject errore(int codice, String descrizione) {
		try {
			return new JSONObject().put(JSON_OBJECT_ERROR, new JSONObject()
					.put(JSON_INT_ERROR_CODE, codice)
					.put(JSON_STRING_ERROR_DESCRIPTION, descrizione));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject conPrenotazione(JSONObject prenotazione) throws JSONException {
		JSONObject risposta = errore(OK, "");
		for (Iterator<String> chiavi = prenotazione.keys(); chiavi.hasNext();) {
			String chiave = chiavi.next();
			risposta.put(chiave, prenotazione.get(chiave));
		}
		return risposta;
	}

	/** Il punto attivo con quell'id, o null. */
	private JSONObject cercaPunto(String id) throws JSONException {
		for (int i = 0; i < punti.length(); i++) {
			JSONObject punto = punti.getJSONObject(i);
			if (punto.optString(JSON_INT_ID).equals(id.trim()))
				return punto.getBoolean(JSON_BOOLEAN_ATTIVO) ? punto : null;
		}
		return null;
	}

	private JSONObject cercaUtente(String id) throws JSONException {
		for (int i = 0; i < utenti.length(); i++)
			if (utenti.getJSONObject(i).optString(JSON_INT_IDUTENTE).equals(id.trim()))
				return utenti.getJSONObject(i);
		return null;
	}

	private static JSONObject cercaPresa(JSONObject punto, int id) throws JSONException {
		JSONArray prese = punto.getJSONArray(JSON_ARRAY_PRESE);
		for (int i = 0; i < prese.length(); i++)
			if (prese.getJSONObject(i).getInt(JSON_STRING_ID) == id)
				return prese.getJSONObject(i);
		return null;
	}

	private JSONObject prenotazioneDi(int idUtente) throws JSONException {
		for (JSONObject prenotazione : prenotazioni)
			if (prenotazione.getInt(JSON_INT_IDUTENTE) == idUtente)
				return prenotazione;
		return null;
	}

	/** Le prese del punto che nessuna prenotazione tiene come presa di arrivo tra inizio e fine. */
	private JSONArray preseLibere(JSONObject punto, Date inizio, Date fine) throws JSONException {
		JSONArray libere = new JSONArray();
		JSONArray prese = punto.getJSONArray(JSON_ARRAY_PRESE);
		for (int i = 0; i < prese.length(); i++)
			if (!impegnata(JSON_INT_PRESAARRIVO, prese.getJSONObject(i).getInt(JSON_STRING_ID), inizio, fine))
				libere.put(new JSONObject(prese.getJSONObject(i), CAMPI_PRESA));
		return libere;
	}

	private boolean vetturaImpegnata(int idVettura, Date inizio, Date fine) throws JSONException {
		return impegnata(JSON_INT_IDVETTURA, idVettura, inizio, fine);
	}

	/** Vero se una prenotazione con quel valore di chiave ha [partenza, arrivo] che tocca [inizio, fine]. */
	private boolean impegnata(String chiave, int id, Date inizio, Date fine) throws JSONException {
		for (JSONObject prenotazione : prenotazioni)
			if (prenotazione.getInt(chiave) == id
					&& !data(prenotazione.getString(JSON_STRING_DATAPARTENZA)).after(fine)
					&& !data(prenotazione.getString(JSON_STRING_DATAARRIVO)).before(inizio))
				return true;
		return false;
	}

	/** La data nel formato di StaticValues.serviceDateFormatterasInput, o null se non valida. */
	private Date data(String testo) {
		try {
			return formatoData.parse(testo.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
