/*
 * Plain mutable holder of one reservation, pairing the departure and arrival sides: point IDs,
 * addresses, colonnina names, socket numbers and dates, plus the booking ID, vehicle type and
 * plate. Dates are kept as strings and are never parsed or checked here, and no field is
 * validated.
 */
package it.alrania.ciro;

/* ===========================================================================================
 *
 * Application Name: Ci.Ro.
 * File Name: Prenotazione.java
 * ===========================================================================================
 */

public class Prenotazione
{
	/**
	 * Fields are package-private, so classes in this package can read and write them directly
	 * without going through the setters.
	 */
	String colonninaArrivo;
	int puntoCiroPartenza;
	int puntoCiroArrivo;
	String indirizzoArrivo;
	String indirizzoPartenza;
	/**
	 * Arrival and departure dates are stored as the strings they were given, so comparing or
	 * ordering them depends on their text format.
	 */
	String dataArrivo;
	String dataPartenza;
	String tipoVettura;
	String colonninaPartenza;
	int presaPartenza;
	int presaArrivo;
	int idPrenotazione;
	String targaVettura;
	
	/**
	 * Parameters follow the field declaration order, not departure-then-arrival; several
	 * neighbours share a type, for example puntoCiroPartenza and puntoCiroArrivo are both int, so
	 * swapped arguments still compile and are stored in the wrong fields without any error.
	 */
	public Prenotazione(String colonninaArrivo, int puntoCiroPartenza,
			int puntoCiroArrivo, String indirizzoArrivo,
			String indirizzoPartenza, String dataArrivo, String dataPartenza,
			String tipoVettura, String colonninaPartenza, int presaPartenza,
			int presaArrivo, int idPrenotazione, String targaVettura) {
		// Calls Object's constructor, which the compiler would insert anyway.
		super();
		this.colonninaArrivo = colonninaArrivo;
		this.puntoCiroPartenza = puntoCiroPartenza;
		this.puntoCiroArrivo = puntoCiroArrivo;
		this.indirizzoArrivo = indirizzoArrivo;
		this.indirizzoPartenza = indirizzoPartenza;
		this.dataArrivo = dataArrivo;
		this.dataPartenza = dataPartenza;
		this.tipoVettura = tipoVettura;
		this.colonninaPartenza = colonninaPartenza;
		this.presaPartenza = presaPartenza;
		this.presaArrivo = presaArrivo;
		this.idPrenotazione = idPrenotazione;
		this.targaVettura = targaVettura;
	}

	public String getColonninaArrivo() {
		return colonninaArrivo;
	}

	public void setColonninaArrivo(String colonninaArrivo) {
		this.colonninaArrivo = colonninaArrivo;
	}

	public int getPuntoCiroPartenza() {
		return puntoCiroPartenza;
	}

	public void setPuntoCiroPartenza(int puntoCiroPartenza) {
		this.puntoCiroPartenza = puntoCiroPartenza;
	}

	public int getPuntoCiroArrivo() {
		return puntoCiroArrivo;
	}

	public void setPuntoCiroArrivo(int puntoCiroArrivo) {
		this.puntoCiroArrivo = puntoCiroArrivo;
	}

	public String getIndirizzoArrivo() {
		return indirizzoArrivo;
	}

	public void setIndirizzoArrivo(String indirizzoArrivo) {
		this.indirizzoArrivo = indirizzoArrivo;
	}

	public String getIndirizzoPartenza() {
		return indirizzoPartenza;
	}

	public void setIndirizzoPartenza(String indirizzoPartenza) {
		this.indirizzoPartenza = indirizzoPartenza;
	}

	public String getDataArrivo() {
		return dataArrivo;
	}

	public void setDataArrivo(String dataArrivo) {
		this.dataArrivo = dataArrivo;
	}

	public String getDataPartenza() {
		return dataPartenza;
	}

	public void setDataPartenza(String dataPartenza) {
		this.dataPartenza = dataPartenza;
	}

	public String getTipoVettura() {
		return tipoVettura;
	}

	public void setTipoVettura(String tipoVettura) {
		this.tipoVettura = tipoVettura;
	}

	public String getColonninaPartenza() {
		return colonninaPartenza;
	}

	public void setColonninaPartenza(String colonninaPartenza) {
		this.colonninaPartenza = colonninaPartenza;
	}

	public int getPresaPartenza() {
		return presaPartenza;
	}

	public void setPresaPartenza(int presaPartenza) {
		this.presaPartenza = presaPartenza;
	}

	public int getPresaArrivo() {
		return presaArrivo;
	}

	public void setPresaArrivo(int presaArrivo) {
		this.presaArrivo = presaArrivo;
	}

	public int getIdPrenotazione() {
		return idPrenotazione;
	}

	public void setIdPrenotazione(int idPrenotazione) {
		this.idPrenotazione = idPrenotazione;
	}

	public String getTargaVettura() {
		return targaVettura;
	}

	public void setTargaVettura(String targaVettura) {
		this.targaVettura = targaVettura;
	}

}
