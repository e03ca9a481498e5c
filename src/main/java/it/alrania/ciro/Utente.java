/*
 * Holds one user's profile as nine values fixed at construction. The class has getters only, so a
 * Utente never changes once built, and a new login needs a new instance.
 */
package it.alrania.ciro;

/* ===========================================================================================
 *
 * File Name: Utente.java
 * ===========================================================================================
 */

public class Utente
{
	/**
	 * Plain holder for the logged-in user, as JSONParser.parserLogin reads it. Dates are kept as
	 * the server sends them.
	 */
	private int idProfile;
	private int idUtente;
	private String cittaNascita;
	private String telefono;
	private String email;
	private String nome;
	private String cognome;
	private String dataNascita;
	private String dataScadenzaAbbonamento;

	/**
	 * Arguments are stored as given, without checks. Null strings stay null and reach whoever
	 * calls the getters, and the two dates stay in the server's text form rather than being parsed
	 * here.
	 */
	public Utente(int idProfile, int idUtente, String cittaNascita,
			String telefono, String email, String nome, String cognome,
			String dataNascita, String dataScadenzaAbbonamento) {
		this.idProfile = idProfile;
		this.idUtente = idUtente;
		this.cittaNascita = cittaNascita;
		this.telefono = telefono;
		this.email = email;
		this.nome = nome;
		this.cognome = cognome;
		this.dataNascita = dataNascita;
		this.dataScadenzaAbbonamento = dataScadenzaAbbonamento;
	}
	public int getIdUtente() {
		return idUtente;
	}
	public String getCittaNascita() {
		return cittaNascita;
	}
	public String getTelefono() {
		return telefono;
	}
	public String getEmail() {
		return email;
	}
	public String getNome() {
		return nome;
	}
	public String getCognome() {
		return cognome;
	}
	public String getDataNascita() {
		return dataNascita;
	}
	public String getDataScadenzaAbbonamento() {
		return dataScadenzaAbbonamento;
	}
}
