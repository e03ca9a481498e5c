/*
 * Turns the server's JSON replies into app state. Every method parses an object that holds an
 * error block and reads its integer code. Where a reply carries data, the method copies it on code
 * 0 into CiroPoints, into Preference, or into the static MainActivity.utente and
 * MainActivity.prenotazione fields. No method throws: each one prints and swallows any exception,
 * then returns the list of strings built so far, which most methods fill as code text at index 0
 * and, on a nonzero code, the server's description at index 1. All methods reassign the same two
 * static fields, errorDescription and error, at the start of each call.
 */
package it.alrania.ciro.utils;

import android.content.Context;

import it.alrania.ciro.CiroPoints;
import it.alrania.ciro.Prenotazione;
import it.alrania.ciro.Utente;
import it.alrania.ciro.activity.MainActivity;
import it.alrania.ciro.data.StaticValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * Prefix for log tags; each method appends its own label after it.
	 */
	private static String tag = JSONParser.class.getSimpleName();
	
	/**
	 * Each call replaces this field with a new list and returns that list. A caller's list from an
	 * earlier call is therefore not changed by later parses.
	 */
	static ArrayList<String> errorDescription;
	/**
	 * Holds the code of the most recent reply. If a parse throws before reading the code, the
	 * value from the previous call stays.
	 */
	static int error = 0;

	/**
	 * Hands the points array to CiroPoints.addCiroPoints on code 0; context is not read. Example:
	 * code 0 returns ["0"], and code 5 returns ["5", description].
	 */
	public static ArrayList<String> parserGetPuntiCiro(Context context, String jsonString) {
		try {
			// The list is created before parsing, so a malformed string still returns an empty
			// list rather than null.
			errorDescription = new ArrayList<String>();
			LogCustom.i(tag + " - GetPuntiCiro", "jsonString " + jsonString);
			
			JSONObject jsonObjectResult = new JSONObject(jsonString);
			
			// struttura errore
			JSONObject jsonObject = jsonObjectResult
					.getJSONObject(StaticValues.JSON_OBJECT_ERROR);
			error = jsonObject.getInt(StaticValues.JSON_INT_ERROR_CODE);
			// The code goes in as text at index 0. On an error the description always follows at
			// index 1, which the log call below reads.
			errorDescription.add("" + error);
			
			if (error != 0) {
				errorDescription.add(jsonObject.getString(StaticValues.JSON_STRING_ERROR_DESCRIPTION));
				LogCustom.e(tag + " - GetPuntiCiro", errorDescription.get(1).toString());
			} else {
				
				// struttura punti ciro
				JSONArray arrayPuntiCiro = jsonObjectResult.getJSONArray(StaticValues.JSON_ARRAY_PUNTICIRO);
				CiroPoints.addCiroPoints(arrayPuntiCiro);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return errorDescription;
	}

	/**
	 * On code 0, collects the id of each entry in the PDI array and saves them in Preference as
	 * the text of a JSON object keyed by JSON_ARRAY_PREFERITI_PREFERENCES.
	 */
	public static ArrayList<String> parserGetPreferiti(Context context, String jsonString) {
		try {
			errorDescription = new ArrayList<String>();
			LogCustom.i(tag + " - GetPreferiti", "jsonString " + jsonString);

			JSONObject jsonObjectResult = new JSONObject(jsonString);

			// Struttura errore
			JSONObject jsonObject = jsonObjectResult
					.getJSONObject(StaticValues.JSON_OBJECT_ERROR);
			error = jsonObject.getInt(StaticValues.JSON_INT_ERROR_CODE);
			errorDescription.add("" + error);

			if (error != 0) {
				errorDescription.add(jsonObject
						.getString(StaticValues.JSON_STRING_ERROR_DESCRIPTION));
				LogCustom.e(tag + " - GetPreferiti", errorDescription.get(1).toString());
			} else {
				long idPdiTemp;
				JSONObject preferitiPreference = new JSONObject();
				JSONArray arrayIdPdiPreferiti = new JSONArray();
				
				// Struttura PDI preferiti
				JSONArray arrayPDIs = jsonObjectResult.getJSONArray(StaticValues.JSON_ARRAY_PDIS);
				// An empty array skips the loop, but an object holding an empty array is still
				// saved, which replaces any ids stored before.
				if(arrayPDIs.length() > 0) {
					for (int i = 0; i < arrayPDIs.length(); i++) {
						JSONObject arrayItem = arrayPDIs.getJSONObject(i);
						// getLong raises an exception for a missing or non-numeric id, and the
						// save below is then skipped.
						idPdiTemp = arrayItem.getLong(StaticValues.JSON_LONG_ID);
						arrayIdPdiPreferiti.put(idPdiTemp);
					}
				}
				preferitiPreference.accumulate(StaticValues.JSON_ARRAY_PREFERITI_PREFERENCES, arrayIdPdiPreferiti);
				// Saving happens only on code 0, so an error reply or a mid-loop exception keeps
				// the previously stored ids.
				Preference.set(context, StaticValues.JSON_ARRAY_PREFERITI_PREFERENCES, preferitiPreference.toString());
				LogCustom.d(tag, "parserGetPreferiti preferitiPreference.toString() " + preferitiPreference.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return errorDescription;
	}

	/**
	 * On code 0, replaces MainActivity.utente with a user built from the result object. The user
	 * is built only after every field is read, so an error code or any exception leaves the
	 * previous user in place.
	 */
	public static ArrayList<String> parserLogin(String jsonString) {

		try {
			errorDescription = new ArrayList<String>();
			LogCustom.i(tag + " - parserLogin", "jsonString " + jsonString);

			JSONObject jsonObjectResult = new JSONObject(jsonString);
			JSONObject jsonObject = jsonObjectResult
					.getJSONObject(StaticValues.JSON_OBJECT_ERROR);

			error = jsonObject.getInt(StaticValues.JSON_INT_ERROR_CODE);
			errorDescription.add("" + error);

			if (error != 0) {
				errorDescription.add(jsonObject
						.getString(StaticValues.JSON_STRING_ERROR_DESCRIPTION));
				LogCustom.e(tag + " - parserLogin", errorDescription.get(1)
						.toString());
			} else {

				JSONObject utente = jsonObjectResult
						.getJSONObject(StaticValues.JSON_OBJECT_RESULTUTENTE);

				// Both ids arrive as strings and go through Integer.parseInt. A non-numeric id
				// throws, is caught below and returns ["0"] with no user set.
				int idProfile = Integer.parseInt(utente
						.getString(StaticValues.JSON_INT_IDPROFILE));
				int idUtente = Integer.parseInt(utente
						.getString(StaticValues.JSON_INT_IDUTENTE));
				String cittaNascita = utente
						.getString(StaticValues.JSON_STRING_CITTANASCITA);
				String telefono = utente
						.getString(StaticValues.JSON_STRING_TELEFONO);
				String email = utente
						.getString(StaticValues.JSON_STRING_EMAIL);
				String nome = utente.getString(StaticValues.JSON_STRING_NOME);
				String cognome = utente
						.getString(StaticValues.JSON_STRING_COGNOME);
				String dataNascita = utente
						.getString(StaticValues.JSON_STRING_DATANASCITA);
				String dataScadenzaAbbonamento = utente
						.getString(StaticValues.JSON_STRING_DATASCADENZAABBONAMENTO);

				MainActivity.utente = new Utente(idProfile, idUtente, cittaNascita, telefono, email, nome, cognome, dataNascita, dataScadenzaAbbonamento);
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}

		return errorDescription;
	}
	
	/**
	 * This method does not record the code. Success returns an empty list and failure returns a
	 * one-element list holding only the description, which is why the log reads index 0. A
	 * malformed reply also yields an empty list.
	 */
	public static ArrayList<String> parserCheckUser(String jsonString) {

		try {
			errorDescription = new ArrayList<String>();
			LogCustom.i(tag + " - parserCheckUser", "jsonString " + jsonString);

			JSONObject jsonObjectResult = new JSONObject(jsonString);
			JSONObject jsonObject = jsonObjectResult.getJSONObject(StaticValues.JSON_OBJECT_ERROR);

			error = jsonObject.getInt(StaticValues.JSON_INT_ERROR_CODE);

			if (error != 0) {
				errorDescription.add(jsonObject.getString(StaticValues.JSON_STRING_ERROR_DESCRIPTION));
				LogCustom.e(tag + " - parserLogin", errorDescription.get(0).toString());
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}

		return errorDescription;
	}

	/**
	 * Counts the cars of each type code for one point and stores both the counts and the list of
	 * cars in CiroPoints under idPuntoCiro.
	 */
	public static ArrayList<String> parserCheckDispoVetture(String jsonString, int idPuntoCiro) {

		try {
			errorDescription = new ArrayList<String>();
			LogCustom.i(tag + " - parserCheckDisponibilita", "jsonString " + jsonString);

			JSONObject jsonObjectResult = new JSONObject(jsonString);

			// Struttura errore
			JSONObject jsonObject = jsonObjectResult.getJSONObject(StaticValues.JSON_OBJECT_ERROR);
			error = jsonObject.getInt(StaticValues.JSON_INT_ERROR_CODE);
			errorDescription.add("" + error);

			if (error != 0) {
				errorDescription.add(jsonObject.getString(StaticValues.JSON_STRING_ERROR_DESCRIPTION));
				LogCustom.e(tag + " - parserCheckDisponibilita", errorDescription.get(1).toString());
			} else {
				int zoe = 0;
				int kangoo = 0;
				
				ArrayList<CiroPoints.VetturaDisponibile> vettureDisponibili = new ArrayList<CiroPoints.VetturaDisponibile>();

				// Struttura vetture
				JSONArray vetture = jsonObjectResult.getJSONArray(StaticValues.JSON_ARRAY_VETTURE);
					// Any exception in this loop skips both stores below, so the point keeps its
					// previous counts and cars.
					for (int i = 0; i < vetture.length(); i++) {
						JSONObject vettura = vetture.getJSONObject(i);

						// Numeric fields arrive as strings; a non-numeric id or socket throws and
						// aborts the whole array.
						int id = Integer.parseInt(vettura.getString(StaticValues.JSON_STRING_ID));
						String targa = vettura.getString(StaticValues.JSON_STRING_TARGA);
						String statoVettura = vettura.getString(StaticValues.JSON_STRING_STATOVETTURA);
						String tipologia = vettura.getString(StaticValues.JSON_OBJECT_TIPOLOGIA);
						// Solo le vetture con una presa valorizzata sono considerate disponibili
						if(!vettura.getString(StaticValues.JSON_STRING_PRESA).equals("null")) {
							// Example: three cars with sockets "2", null and "4", where the first
							// two carry the ZOE code and the third the KANGOO code. The list gets
							// the first and third cars, giving zoe=1 and kangoo=1.
							int presa = Integer.parseInt(vettura.getString(StaticValues.JSON_STRING_PRESA));
							vettureDisponibili.add(new CiroPoints.VetturaDisponibile(id, targa, statoVettura, tipologia, presa));
							
							// Setto il numero di vetture libere
							if(tipologia.equals(StaticValues.JSON_STRING_TIPOLOGIA_CODICE_ZOE))
								zoe++;
							else if(tipologia.equals(StaticValues.JSON_STRING_TIPOLOGIA_CODICE_KANGOO))
								kangoo++;
						}
					}
					
					// Cars whose type matches neither code are listed but counted in neither
					// total. ignoraParametro fills the socket slot, which
					// parserCheckDispoColonnine sets. An empty array stores zero counts and no cars.
					CiroPoints.setDisponibilita(idPuntoCiro, zoe, kangoo, StaticValues.ignoraParametro);
					CiroPoints.setVettureDisponibili(idPuntoCiro, vettureDisponibili);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return errorDescription;
	}
	
	/**
	 * Replaces, for one point, the socket count and the list of sockets read from the prese array.
	 */
	public static ArrayList<String> parserCheckDispoColonnine(String jsonString, int idPuntoCiro) {
		try {
			errorDescription = new ArrayList<String>();
			LogCustom.i(tag + " - parserCheckDisponibilita", "jsonString " + jsonString);

			JSONObject jsonObjectResult = new JSONObject(jsonString);

			// Struttura errore
			JSONObject jsonObject = jsonObjectResult.getJSONObject(StaticValues.JSON_OBJECT_ERROR);
			error = jsonObject.getInt(StaticValues.JSON_INT_ERROR_CODE);
			errorDescription.add("" + error);

			if (error != 0) {
				errorDescription.add(jsonObject.getString(StaticValues.JSON_STRING_ERROR_DESCRIPTION));
				LogCustom.e(tag + " - parserCheckDisponibilita", errorDescription.get(1).toString());
			} else {
				ArrayList<CiroPoints.PresaDisponibile> preseDisponibili = new ArrayList<CiroPoints.PresaDisponibile>();

				int id;
				String serialNumber, nome, nomeColonnina, serialNumberColonnina;
				int idColonnina;
				
				// Struttura prese
				JSONArray prese = jsonObjectResult.getJSONArray(StaticValues.JSON_ARRAY_PRESE);
				int numeroPrese = prese.length();
				// The socket count is stored before the loop and even for an empty array (0). The
				// list below is replaced only when every entry parsed, so an exception mid-loop
				// leaves the new count beside the old list.
				CiroPoints.setDisponibilita(idPuntoCiro, StaticValues.ignoraParametro, StaticValues.ignoraParametro, numeroPrese);
					for (int i = 0; i < prese.length(); i++) {
						JSONObject presa = prese.getJSONObject(i);

						// Both ids come through Integer.parseInt on string fields, so a
						// non-numeric value throws here.
						id = Integer.parseInt(presa.getString(StaticValues.JSON_STRING_ID));
						serialNumber = presa.getString(StaticValues.JSON_STRING_SERIALNUMBER);
						nome = presa.getString(StaticValues.JSON_STRING_NOME);
						idColonnina = Integer.parseInt(presa.getString(StaticValues.JSON_STRING_IDCOLONNINA));
						nomeColonnina = presa.getString(StaticValues.JSON_STRING_NOMECOLONNINA);
						serialNumberColonnina = presa.getString(StaticValues.JSON_STRING_SERIALNUMBERCOLONNINA);
						
						preseDisponibili.add( new CiroPoints.PresaDisponibile(id, serialNumber, nome, idColonnina, nomeColonnina, serialNumberColonnina) );
					}
					
					CiroPoints.setPreseDisponibili(idPuntoCiro, preseDisponibili);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return errorDescription;
	}

	/**
	 * Only reports the outcome and changes no state. It returns ["0"] on success and [code,
	 * description] on failure.
	 */
	public static ArrayList<String> parserAnnullaPrenotazione(String jsonString) {

		try {
			errorDescription = new ArrayList<String>();
			LogCustom.i(tag + " - parserCheckDisponibilita", "jsonString " + jsonString);

			JSONObject jsonObjectResult = new JSONObject(jsonString);
			JSONObject jsonObject = jsonObjectResult.getJSONObject(StaticValues.JSON_OBJECT_ERROR);

			error = jsonObject.getInt(StaticValues.JSON_INT_ERROR_CODE);
			errorDescription.add("" + error);

			if (error != 0) {
				errorDescription.add(jsonObject.getString(StaticValues.JSON_STRING_ERROR_DESCRIPTION));
				LogCustom.e(tag + " - parserCheckDisponibilita", errorDescription.get(1).toString());
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}

		return errorDescription;
	}

	/**
	 * Follows the same contract as parserAnnullaPrenotazione: it reports the outcome and stores
	 * nothing.
	 */
	public static ArrayList<String> parserEditProfile(String jsonString) {

		try {
			errorDescription = new ArrayList<String>();
			LogCustom.i(tag + " - parserCheckDisponibilita", "jsonString " + jsonString);

			JSONObject jsonObjectResult = new JSONObject(jsonString);
			JSONObject jsonObject = jsonObjectResult.getJSONObject(StaticValues.JSON_OBJECT_ERROR);

			error = jsonObject.getInt(StaticValues.JSON_INT_ERROR_CODE);
			errorDescription.add("" + error);

			if (error != 0) {
				errorDescription.add(jsonObject.getString(StaticValues.JSON_STRING_ERROR_DESCRIPTION));
				LogCustom.e(tag + " - parserCheckDisponibilita", errorDescription.get(1).toString());
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}

		return errorDescription;
	}

	/**
	 * Builds MainActivity.prenotazione from fields at the top level of the reply, not from a
	 * nested object. Every numeric field arrives as a string and goes through Integer.parseInt, so
	 * one non-numeric value aborts the build and keeps the previous reservation.
	 */
	public static ArrayList<String> parserGetPrenotazione(String jsonString) {

		try {
			errorDescription = new ArrayList<String>();
			LogCustom.i(tag + " - parserCheckDisponibilita", "jsonString " + jsonString);

			JSONObject jsonObjectResult = new JSONObject(jsonString);

			// Struttura errore
			JSONObject jsonObject = jsonObjectResult.getJSONObject(StaticValues.JSON_OBJECT_ERROR);
			error = jsonObject.getInt(StaticValues.JSON_INT_ERROR_CODE);
			errorDescription.add("" + error);

			if (error != 0) {
				errorDescription.add(jsonObject.getString(StaticValues.JSON_STRING_ERROR_DESCRIPTION));
				LogCustom.e(tag + " - parserCheckDisponibilita", errorDescription.get(1).toString());
			} else {

				String colonninaArrivo = jsonObjectResult.getString(StaticValues.JSON_STRING_COLONNINAARRIVO);
				int puntoCiroPartenza = Integer.parseInt(jsonObjectResult.getString(StaticValues.JSON_INT_PUNTOCIROPARTENZA));
				int puntoCiroArrivo = Integer.parseInt(jsonObjectResult.getString(StaticValues.JSON_INT_PUNTOCIROARRIVO));
				String indirizzoArrivo = jsonObjectResult.getString(StaticValues.JSON_STRING_INDIRIZZOARRIVO);
				String indirizzoPartenza = jsonObjectResult.getString(StaticValues.JSON_STRING_INDIRIZZOPARTENZA);
				String dataArrivo = jsonObjectResult.getString(StaticValues.JSON_STRING_DATAARRIVO);
				String dataPartenza = jsonObjectResult.getString(StaticValues.JSON_STRING_DATAPARTENZA);
				String tipoVettura = jsonObjectResult.getString(StaticValues.JSON_STRING_TIPOVETTURA);
				String colonninaPartenza = jsonObjectResult.getString(StaticValues.JSON_STRING_COLONNINAPARTENZA);
				int presaPartenza = Integer.parseInt(jsonObjectResult.getString(StaticValues.JSON_INT_PRESAPARTENZA));
				int presaArrivo = Integer.parseInt(jsonObjectResult.getString(StaticValues.JSON_INT_PRESAARRIVO));
				int idPrenotazione = Integer.parseInt(jsonObjectResult.getString(StaticValues.JSON_INT_IDPRENOTAZIONE));
				String targa = jsonObjectResult.getString(StaticValues.JSON_STRING_TARGA);

				// The argument order follows the Prenotazione constructor, not the read order
				// above. Swapping two String or int arguments would still compile.
				MainActivity.prenotazione = new Prenotazione(colonninaArrivo, puntoCiroPartenza, puntoCiroArrivo, indirizzoArrivo, indirizzoPartenza, dataArrivo, dataPartenza, tipoVettura, colonninaPartenza, presaPartenza, presaArrivo, idPrenotazione, targa);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return errorDescription;
	}
	
	/**
	 * The start point, end point and car type come from the caller, not the reply. The plate is
	 * read from the JSON_STRING_VETTURA key, where parserGetPrenotazione reads JSON_STRING_TARGA.
	 */
	public static ArrayList<String> parserPrenota(String jsonString, int puntoCiroPartenza, int puntoCiroArrivo, String tipoVettura) {
		try {
			errorDescription = new ArrayList<String>();
			LogCustom.i(tag + " - parserCheckDisponibilita", "jsonString " + jsonString);

			JSONObject jsonObjectResult = new JSONObject(jsonString);
			JSONObject jsonObject = jsonObjectResult.getJSONObject(StaticValues.JSON_OBJECT_ERROR);
			error = jsonObject.getInt(StaticValues.JSON_INT_ERROR_CODE);
			errorDescription.add("" + error);

			if (error != 0) {
				errorDescription.add(jsonObject
						.getString(StaticValues.JSON_STRING_ERROR_DESCRIPTION));
				LogCustom.e(tag + " - parserCheckDisponibilita", errorDescription.get(1)
						.toString());
			} else {

				String colonninaPartenza = jsonObjectResult.getString(StaticValues.JSON_STRING_COLONNINAPARTENZA);
				String colonninaArrivo = jsonObjectResult.getString(StaticValues.JSON_STRING_COLONNINAARRIVO);
				int presaPartenza = Integer.parseInt(jsonObjectResult.getString(StaticValues.JSON_INT_PRESAPARTENZA));
				int presaArrivo = Integer.parseInt(jsonObjectResult.getString(StaticValues.JSON_INT_PRESAARRIVO));
				int idPrenotazione = Integer.parseInt(jsonObjectResult.getString(StaticValues.JSON_INT_IDPRENOTAZIONE));
				String indirizzoArrivo = jsonObjectResult.getString(StaticValues.JSON_STRING_INDIRIZZOARRIVO);
				String indirizzoPartenza = jsonObjectResult.getString(StaticValues.JSON_STRING_INDIRIZZOPARTENZA);
				String dataArrivo = jsonObjectResult.getString(StaticValues.JSON_STRING_DATAARRIVO);
				String dataPartenza = jsonObjectResult.getString(StaticValues.JSON_STRING_DATAPARTENZA);
				String targaVettura = jsonObjectResult.getString(StaticValues.JSON_STRING_VETTURA);

				// The reservation is replaced only after every field has parsed, so an exception
				// above keeps the previous one.
				MainActivity.prenotazione = new Prenotazione(colonninaArrivo, puntoCiroPartenza, puntoCiroArrivo, indirizzoArrivo, indirizzoPartenza, dataArrivo, dataPartenza, tipoVettura, colonninaPartenza, presaPartenza, presaArrivo, idPrenotazione, targaVettura);
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}

		return errorDescription;
	}
}
