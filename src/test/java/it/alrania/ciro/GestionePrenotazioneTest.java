/*
 * Drives the booking-management screen against the stub server. Each test first books or cancels
 * directly on the server through prenotaSulServer or chiedi. It then logs in through the popup and
 * opens the screen via the home screen's button. Because loading is asynchronous, it waits with
 * attendi before checking views, toasts and dialogs. Expected texts, sockets, plates and
 * coordinates come from the stub server's data file, so changing that file changes these
 * expectations.
 */
package it.alrania.ciro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import it.alrania.ciro.activity.GestionePrenotazioneActivity;
import it.alrania.ciro.activity.MainActivity;
import it.alrania.ciro.data.StaticValues;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user's booking, opened from the home screen's button. */
public class GestionePrenotazioneTest extends ConServer {

	@Test
	public void mostraLaPrenotazioneEPortaAlPuntoDiPartenza() throws Exception {
		// Loads the points into CiroPoints, which ConServer empties before each test. This test
		// needs them for the addresses and coordinates it checks.
		caricaPunti();
		// User 1 books a KANGOO from point 2 to point 3, leaving in 30 minutes and arriving in 60.
		// The server's reply carries the exact dates the screen must show.
		JSONObject prenotazione = prenotaSulServer(1, 2, 3, StaticValues.JSON_INTEGER_ID_TIPOLOGIA_KANGOO, 30, 60);
		GestionePrenotazioneActivity gestione = apri(EMAIL, PASSWORD);
		// The booking arrives through a task, so the test waits for its panel to become visible
		// instead of checking right after setup.
		attendi(() -> gestione.findViewById(R.id.llPrenotazione).getVisibility() == View.VISIBLE);

		Date partenza = StaticValues.serviceDateFormatterasInput.parse(prenotazione.getString("dataPartenza"));
		Date arrivo = StaticValues.serviceDateFormatterasInput.parse(prenotazione.getString("dataArrivo"));
		String giorno = StaticValues.dateFormatter.format(partenza);
		// dateFormatter yields a lower-case weekday, so only the first character is expected to be
		// capitalised.
		assertEquals(Character.toUpperCase(giorno.charAt(0)) + giorno.substring(1), testo(gestione, R.id.tvData));
		assertEquals(StaticValues.timeFormatter.format(partenza), testo(gestione, R.id.tvOraPartenza));
		assertEquals(StaticValues.timeFormatter.format(arrivo), testo(gestione, R.id.tvOraArrivo));
		assertEquals("Piazza Giuseppe Garibaldi, 80142 Napoli", testo(gestione, R.id.tvIndirizzoPartenza));
		assertEquals("Piazza Vanvitelli, 80129 Napoli", testo(gestione, R.id.tvIndirizzoArrivo));
		assertEquals("202", testo(gestione, R.id.tvIdPresaPartenza));
		assertEquals("301", testo(gestione, R.id.tvIdPresaArrivo));
		assertEquals("EV205NA", testo(gestione, R.id.tvTarga));
		assertEquals("KANGOO", testo(gestione, R.id.tvVeicolo));

		gestione.findViewById(R.id.bPortamiQui).performClick();
		// The button navigates on foot (mode w) to the departure point's coordinates.
		assertEquals("google.navigation:q=40.853,14.2725&mode=w", shadowOf(gestione).getNextStartedActivity().getDataString());
	}

	@Test
	public void annullaLaPrenotazioneSulServer() throws Exception {
		// User 1 books a ZOE from point 1 to point 2, leaving in 10 minutes and arriving in 40.
		prenotaSulServer(1, 1, 2, StaticValues.JSON_INTEGER_ID_TIPOLOGIA_ZOE, 10, 40);
		GestionePrenotazioneActivity gestione = apri(EMAIL, PASSWORD);
		attendi(() -> gestione.findViewById(R.id.bAnnulla).getVisibility() == View.VISIBLE);
		gestione.findViewById(R.id.bAnnulla).performClick();
		// Confirming in the custom dialog sends the cancel request. MainActivity.prenotazione
		// becoming null marks that the success path has run.
		ShadowDialog.getLatestDialog().findViewById(R.id.bSi).performClick();
		attendi(() -> MainActivity.prenotazione == null);

		AlertDialog esito = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.successo_annullaPrenotazione), shadowOf(esito).getMessage().toString());
		// Asking the server directly proves the cancel reached it: error code 30 means user 1 no
		// longer has a booking.
		assertEquals(30, chiedi(StaticValues.HTTP_GET_GETPRENOTAZIONE, new JSONObject().put("idUtente", "1")).getJSONObject("error").getInt("code"));
		assertEquals(context.getString(R.string.errore_prenotazioneNonTrovata), testo(gestione, R.id.tvNoPrenotazione));
		esito.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click handling queued on the main looper before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		// OK on the success dialog returns home with exactly CLEAR_TOP set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, prossima(MainActivity.class).getFlags());
	}

	@Test
	public void annullamentoRifiutatoONonRiuscitoMostraDiNuovoLaPrenotazione() throws Exception {
		JSONObject prenotazione = prenotaSulServer(1, 1, 2, StaticValues.JSON_INTEGER_ID_TIPOLOGIA_ZOE, 10, 40);
		GestionePrenotazioneActivity gestione = apri(EMAIL, PASSWORD);
		attendi(() -> gestione.findViewById(R.id.bAnnulla).getVisibility() == View.VISIBLE);
		// Cancelled meanwhile from elsewhere
		chiedi(StaticValues.HTTP_GET_ANNULLAPRENOTAZIONE, new JSONObject().put("idPrenotazione", prenotazione.getString("idPrenotazione")));
		// The screen still shows the booking, but the server refuses the cancel. Its description
		// appears in a toast, and the screen keeps the booking and its button with no success
		// dialog.
		gestione.findViewById(R.id.bAnnulla).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bSi).performClick();
		attendi(() -> "Prenotazione inesistente".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, gestione.findViewById(R.id.llPrenotazione).getVisibility());
		assertEquals(View.VISIBLE, gestione.findViewById(R.id.bAnnulla).getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With the server stopped, the request ends with the timeout marker. The screen must show
		// the no-server toast, keep the booking and button, and hide the progress bar.
		server.stop();
		gestione.findViewById(R.id.bAnnulla).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bSi).performClick();
		attendi(() -> context.getString(R.string.errore_no_server).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, gestione.findViewById(R.id.llPrenotazione).getVisibility());
		assertEquals(View.VISIBLE, gestione.findViewById(R.id.bAnnulla).getVisibility());
		assertEquals(View.GONE, gestione.findViewById(R.id.pbLoading).getVisibility());
	}

	@Test
	public void utenteSenzaPrenotazioneVedeIlMessaggio() throws Exception {
		// This account has no booking in the stub server's data, so the screen shows only the
		// message.
		GestionePrenotazioneActivity gestione = apri("anna.esposito@example.it", "password2");
		attendi(() -> gestione.findViewById(R.id.tvNoPrenotazione).getVisibility() == View.VISIBLE);
		assertEquals(context.getString(R.string.errore_prenotazioneNonTrovata), testo(gestione, R.id.tvNoPrenotazione));
		assertEquals(View.GONE, gestione.findViewById(R.id.llPrenotazione).getVisibility());
		assertEquals(View.GONE, gestione.findViewById(R.id.bAnnulla).getVisibility());
		assertEquals(View.GONE, gestione.findViewById(R.id.bPortamiQui).getVisibility());
	}

	/** Logs in, then opens the screen with the intent the home screen's button starts. */
	private GestionePrenotazioneActivity apri(String email, String password) throws Exception {
		accedi(email, password);
		// Drops the screens started during login, so prossima sees only the one the button starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bPrenotazioni).performClick();
		// The intent produced by the button is used unchanged, so any extras it carries reach the
		// screen as in the app.
		return Robolectric.buildActivity(GestionePrenotazioneActivity.class, prossima(GestionePrenotazioneActivity.class)).setup().get();
	}
}
