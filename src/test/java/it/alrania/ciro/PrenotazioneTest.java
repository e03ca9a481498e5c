/*
 * Walks a booking through its screens with Robolectric. PuntoCiroPrenotazioneActivity picks the
 * vehicle and the departure delay, PrenotazioneArrivoActivity picks the arrival point and time,
 * and RiepilogoActivity shows and cancels the result; each is built from the intent the previous
 * one started, read back through prossima. The helpers chain in that order: apriPartenza loads the
 * points and waits for the availability check, intentArrivo presses Continua for a car, and
 * prenota selects a point, picks a time and confirms. The default time zone is rewritten before
 * each test and restored after it, so times of day are predictable, and booking state on the
 * server is read back with chiedi.
 */
package it.alrania.ciro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import it.alrania.ciro.activity.MainActivity;
import it.alrania.ciro.activity.PopupLoginActivity;
import it.alrania.ciro.activity.PrenotazioneArrivoActivity;
import it.alrania.ciro.activity.PuntoCiroPrenotazioneActivity;
import it.alrania.ciro.activity.RiepilogoActivity;
import it.alrania.ciro.data.StaticValues;
import it.alrania.ciro.utils.JSONParser;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Departure, arrival and summary of a booking, screen after screen as the app starts them. */
public class PrenotazioneTest extends ConServer {

	/**
	 * Captured when the instance is created, before alle10 runs, so ripristinaFuso can put back
	 * the JVM-wide default that oraLocale replaces; otherwise the shifted zone would leak into
	 * later tests.
	 */
	private final TimeZone fuso = TimeZone.getDefault();

	/** The time picker sets times of today: local time is put at 10:00, two hours clear of midnight. */
	@Before
	public void alle10() {
		oraLocale(10 * 60);
	}

	@After
	public void ripristinaFuso() {
		TimeZone.setDefault(fuso);
	}

	private static void oraLocale(int minuti) {
		// Shifts the zone so local time reads minuti past midnight: the remainder is the
		// milliseconds since midnight UTC, and the offset is the gap to the wanted time. At 14:30
		// UTC (52,200,000 ms) with minuti 600, the offset is 36,000,000 − 52,200,000 = −16,200,000
		// ms, so the local clock reads 10:00. The offset stays within one day, so the int cast
		// keeps it.
		TimeZone.setDefault(new SimpleTimeZone((int) (minuti * 60000L - System.currentTimeMillis() % 86400000L), "prova"));
	}

	@Test
	public void partenzaChiedeIlLoginPoiApreLArrivo() throws Exception {
		PuntoCiroPrenotazioneActivity punto = apriPartenza("1");
		// Before any choice, point 1 counts two cars and one van.
		assertEquals("2", testo(punto, R.id.tvNumeroCar));
		assertEquals("1", testo(punto, R.id.tvNumeroVan));
		punto.findViewById(R.id.llBottoneAuto).performClick();
		SeekBar barra = (SeekBar) punto.findViewById(R.id.seekBar);
		// setProgress alone does not snap; onStopTrackingTouch rounds to the nearest quarter hour,
		// so 22 becomes 15 here and 23 becomes 30 in the next test.
		barra.setProgress(22);
		punto.onStopTrackingTouch(barra);
		assertEquals(15, barra.getProgress());
		assertEquals("15 MINUTI", testo(punto, R.id.tvOre));
		// Continua is enabled again once the availability for the new time is answered.
		attendi(() -> punto.findViewById(R.id.bContinua).isEnabled());

		punto.findViewById(R.id.bContinua).performClick();
		// Not logged in, Continua asks for the login and marks it as part of a booking.
		Intent login = prossima(PopupLoginActivity.class);
		assertTrue(login.getBooleanExtra(context.getString(R.string.extra_prenotazioneInCorso), false));
		PopupLoginActivity popup = Robolectric.buildActivity(PopupLoginActivity.class, login).setup().get();
		entra(popup, EMAIL, PASSWORD);
		attendi(() -> popup.isFinishing());
		assertNull("con una prenotazione in corso il login non apre il profilo", shadowOf(popup).getNextStartedActivity());

		// Departure must be the click time plus the 15 chosen minutes, so it is bracketed by the
		// clock read before and after the click.
		long prima = System.currentTimeMillis();
		punto.findViewById(R.id.bContinua).performClick();
		Intent arrivo = prossima(PrenotazioneArrivoActivity.class);
		long partenza = arrivo.getLongExtra(context.getString(R.string.extra_tempo_partenza), 0);
		assertTrue(partenza >= prima + 15 * 60000 && partenza <= System.currentTimeMillis() + 15 * 60000);
		assertEquals("Piazza Municipio", arrivo.getStringExtra(context.getString(R.string.extra_partenza)));
		assertEquals("Auto", arrivo.getStringExtra(context.getString(R.string.extra_veicolo)));
		// The point id travels as an int, while the socket and vehicle ids travel as strings.
		assertEquals(1, arrivo.getIntExtra(context.getString(R.string.extra_id_puntoCiroPartenza), -1));
		assertEquals("101", arrivo.getStringExtra(context.getString(R.string.extra_idPresaPartenza)));
		assertEquals("1", arrivo.getStringExtra(context.getString(R.string.extra_idVettura)));
	}

	@Test
	public void partenzaRicontrollaIlPuntoAllOraScelta() throws Exception {
		// Both cars of Piazza Vanvitelli are booked from 20 minutes after now
		assertEquals(0, prenotaSulServer(2, 3, 2, 1, 20, 50).getJSONObject("error").getInt("code"));
		assertEquals(0, prenotaSulServer(1, 3, 2, 1, 20, 50).getJSONObject("error").getInt("code"));
		accedi(EMAIL, PASSWORD);
		PuntoCiroPrenotazioneActivity punto = apriPartenza("3");
		// There are still two cars now, because the bookings begin only in 20 minutes.
		assertEquals("2", testo(punto, R.id.tvNumeroCar));
		punto.findViewById(R.id.llBottoneAuto).performClick();
		SeekBar barra = (SeekBar) punto.findViewById(R.id.seekBar);
		// 23 snaps up to 30, past the 20 minutes from which both cars are taken.
		barra.setProgress(23);
		punto.onStopTrackingTouch(barra);
		assertEquals(30, barra.getProgress());
		// The check at 30 minutes reports zero cars, yet Continua comes back enabled, so the
		// refusal must come from pressing it.
		attendi(() -> "0".equals(testo(punto, R.id.tvNumeroCar)) && punto.findViewById(R.id.bContinua).isEnabled());

		punto.findViewById(R.id.bContinua).performClick();
		// With no car left, Continua shows erroreNoVettureSelezionate and starts nothing.
		assertEquals(context.getString(R.string.erroreNoVettureSelezionate), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(punto).getNextStartedActivity());
	}

	@Test
	public void rispostaSuperataDaUnaRichiestaPiuRecenteNonRiabilitaContinua() throws Exception {
		PuntoCiroPrenotazioneActivity punto = apriPartenza("1");
		SeekBar barra = (SeekBar) punto.findViewById(R.id.seekBar);
		// server.indirizzi grows as the server receives requests; the size taken before the change
		// tells when the 15-minute request has arrived.
		int richieste = server.indirizzi.size();
		barra.setProgress(15);
		// the server answers the 15 minutes, then goes away before the 30 minutes are asked
		while (!taskFermi() || server.indirizzi.size() == richieste)
			Thread.sleep(10);
		// Stopping only after taskFermi holds and a new request was seen means the 15-minute
		// answer was delivered and only the 30-minute request fails.
		server.stop();
		barra.setProgress(30);
		// The failed request is reported as errore_no_server.
		attendi(() -> context.getString(R.string.errore_no_server).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("30 MINUTI", testo(punto, R.id.tvOre));
		// The label follows the bar at once, but Continua stays disabled: the earlier successful
		// answer, given for 15 minutes, must not enable it for 30.
		assertFalse(punto.findViewById(R.id.bContinua).isEnabled());
	}

	@Test
	public void arrivoVerificaLePresePrenotaEApreIlRiepilogo() throws Exception {
		accedi(EMAIL, PASSWORD);
		PrenotazioneArrivoActivity arrivo = apriArrivo("1");
		// Spinner position 1 is Stazione Centrale, which the server knows as point 2.
		Intent riepilogo = prenota(arrivo, 1, 30);
		assertEquals("Stazione Centrale", riepilogo.getStringExtra(context.getString(R.string.extra_arrivo)));
		// Compared in whole minutes, because ora() drops the seconds and the picker sets only
		// hours and minutes.
		assertEquals(ora(arrivo, 30).getTimeInMillis() / 60000,
				riepilogo.getLongExtra(context.getString(R.string.extra_tempo_arrivo), 0) / 60000);
		// Only the check of the arrival point's sockets stores them
		assertEquals(3, CiroPoints.CIRO_POINTS_MAP.get(2).getPreseDisponibili().size());
		JSONObject sulServer = prenotazioneDi(1);
		// Error code 0 means the server holds a booking for user 1.
		assertEquals(0, sulServer.getJSONObject("error").getInt("code"));
		assertEquals(1, sulServer.getInt("puntoCiroPartenza"));
		assertEquals(2, sulServer.getInt("puntoCiroArrivo"));
		assertEquals("ZOE", sulServer.getString("tipoVettura"));
	}

	@Test
	public void oraDiArrivoSuccessivaEEntroDueOre() throws Exception {
		accedi(EMAIL, PASSWORD);
		PrenotazioneArrivoActivity arrivo = apriArrivo("1");
		// Before any choice, the arrival button shows the departure time.
		TextView bOra = (TextView) arrivo.findViewById(R.id.bOraArrivo);
		String oraPartenza = bOra.getText().toString();
		// Confirming with that unchanged time is refused, because arrival must come after
		// departure.
		arrivo.findViewById(R.id.bConferma).performClick();
		assertEquals(context.getString(R.string.errore_tempo_precedente2), ShadowToast.getTextOfLatestToast());

		// 122 minutes is past the limit and −1 is before departure, while 120 is accepted, so
		// exactly two hours is allowed. A rejected time leaves the button's text as it was.
		scegliOra(arrivo, 122);
		assertEquals(context.getString(R.string.errore_tempo_2ore), ShadowToast.getTextOfLatestToast());
		scegliOra(arrivo, -1);
		assertEquals(context.getString(R.string.errore_tempo_precedente2), ShadowToast.getTextOfLatestToast());
		assertEquals(oraPartenza, bOra.getText().toString());
		scegliOra(arrivo, 120);
		Calendar ora = ora(arrivo, 120);
		assertEquals(String.format("%02d:%02d", ora.get(Calendar.HOUR_OF_DAY), ora.get(Calendar.MINUTE)), bOra.getText().toString());
	}

	@Test
	public void arrivoDopoLaMezzanotteONelGiornoDellaPartenza() throws Exception {
		accedi(EMAIL, PASSWORD);
		// departure at 23:30, arrival at 00:30 of the next day
		oraLocale(23 * 60 + 30);
		// Departure is about 23:30 today, so an arrival an hour later falls tomorrow.
		PrenotazioneArrivoActivity arrivo = apriArrivo("1");
		Intent riepilogo = prenota(arrivo, 1, 60);
		// The comparison includes the date, since ora() adds minutes to the departure millis, so
		// 00:30 must be tomorrow's.
		assertEquals(ora(arrivo, 60).getTimeInMillis() / 60000, riepilogo.getLongExtra(context.getString(R.string.extra_tempo_arrivo), 0) / 60000);

		// at 23:50, departure 30 minutes later, so tomorrow at 00:20: arrival at 01:00 tomorrow
		oraLocale(23 * 60 + 50);
		PuntoCiroPrenotazioneActivity punto = apriPartenza("2");
		SeekBar barra = (SeekBar) punto.findViewById(R.id.seekBar);
		// 30 is already a quarter hour, so no onStopTrackingTouch is needed; the wait covers the
		// new availability check.
		barra.setProgress(30);
		attendi(() -> punto.findViewById(R.id.bContinua).isEnabled());
		// The vehicle is chosen after the wait, so Continua carries a departure of about 00:20
		// tomorrow.
		punto.findViewById(R.id.llBottoneAuto).performClick();
		punto.findViewById(R.id.bContinua).performClick();
		PrenotazioneArrivoActivity domani = Robolectric.buildActivity(PrenotazioneArrivoActivity.class, prossima(PrenotazioneArrivoActivity.class)).setup().get();
		// Forty minutes after about 00:20 tomorrow is about 01:00 tomorrow. The picker hands over
		// only hour and minute, so the screen must place the time on the departure's day.
		scegliOra(domani, 40);
		assertEquals(String.format("%02d:%02d", ora(domani, 40).get(Calendar.HOUR_OF_DAY), ora(domani, 40).get(Calendar.MINUTE)),
				testo(domani, R.id.bOraArrivo));
	}

	@Test
	public void lOraSceltaDopoUnaRotazioneArrivaAllaSchermata() throws Exception {
		accedi(EMAIL, PASSWORD);
		// The controller is kept so the same screen can be recreated, as on rotation.
		ActivityController<PrenotazioneArrivoActivity> controller = Robolectric.buildActivity(PrenotazioneArrivoActivity.class, intentArrivo("1")).setup();
		controller.get().findViewById(R.id.bOraArrivo).performClick();
		// idle lets the picker show before the recreation.
		shadowOf(Looper.getMainLooper()).idle();
		// After recreate, controller.get() returns the new instance; the dialog found next must
		// deliver its time to that instance.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		PrenotazioneArrivoActivity arrivo = controller.get();
		TimePickerDialog dialogo = (TimePickerDialog) ShadowDialog.getLatestDialog();
		Calendar ora = ora(arrivo, 30);
		dialogo.updateTime(ora.get(Calendar.HOUR_OF_DAY), ora.get(Calendar.MINUTE));
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.format("%02d:%02d", ora.get(Calendar.HOUR_OF_DAY), ora.get(Calendar.MINUTE)), testo(arrivo, R.id.bOraArrivo));
		// After the recreation, the screen still books normally.
		assertEquals(RiepilogoActivity.class.getName(), prenota(arrivo, 1, 30).getComponent().getClassName());
	}

	@Test
	public void rifiutiDelServerMostranoLaDescrizione() throws Exception {
		// Mario already holds the only socket of Mostra d'Oltremare for the next 90 minutes
		assertEquals(0, prenotaSulServer(1, 2, 4, 1, 0, 90).getJSONObject("error").getInt("code"));
		accedi(EMAIL, PASSWORD);
		PrenotazioneArrivoActivity arrivo = apriArrivo("1");
		// Position 3 picks the point whose socket the booking above holds, id 4 in the check
		// below.
		seleziona(arrivo, 3);
		scegliOra(arrivo, 30);
		conferma(arrivo);
		// The same availability check is asked directly, so the toast can be compared with the
		// server's own description.
		JSONObject risposta = chiedi(StaticValues.HTTP_GET_CHECKDISPOCOLONNINE, new JSONObject().put("idPCiroArrivo", "4")
				.put("dataArrivo", StaticValues.serviceDateFormatterasInput.format(ora(arrivo, 30).getTime())));
		assertEquals(risposta.getJSONObject("error").getString("description"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(arrivo).getNextStartedActivity());

		// Position 1 has free sockets, so the refusal now comes from the booking the user already
		// holds.
		seleziona(arrivo, 1);
		conferma(arrivo);
		assertEquals("L'utente ha gia' una prenotazione", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(arrivo).getNextStartedActivity());
	}

	@Test
	public void utenteNonPiuValidoTornaAllaHome() throws Exception {
		accedi(EMAIL, PASSWORD);
		PrenotazioneArrivoActivity arrivo = apriArrivo("1");
		scegliOra(arrivo, 30);
		// The password changes on the server after the login
		chiedi(StaticValues.HTTP_GET_EDITPROFILE, new JSONObject().put("idUtente", "1").put("numeroCellulare", "333").put("nuovaPassword", "altra"));
		conferma(arrivo);
		// Confirming fails on the stale password: the message is the login error, not a booking
		// refusal.
		assertEquals("Errore di login: Email o password errati", ShadowToast.getTextOfLatestToast());
		// The intent carries exactly FLAG_ACTIVITY_CLEAR_TOP and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, prossima(MainActivity.class).getFlags());
		assertTrue(arrivo.isFinishing());
		assertFalse(StaticValues.isLogged(context));
		// Code 30 is the answer for a user with no booking, as after the cancellation below, so
		// nothing was booked.
		assertEquals(30, prenotazioneDi(1).getJSONObject("error").getInt("code"));
	}

	@Test
	public void riepilogoMostraLaPrenotazionePortaAlPuntoELaAnnulla() throws Exception {
		accedi(EMAIL, PASSWORD);
		PrenotazioneArrivoActivity arrivo = apriArrivo("1");
		Intent intent = prenota(arrivo, 1, 45);
		Calendar partenza = Calendar.getInstance();
		partenza.setTimeInMillis(intent.getLongExtra(context.getString(R.string.extra_tempo_partenza), 0));
		Calendar oraArrivo = ora(arrivo, 45);
		RiepilogoActivity riepilogo = Robolectric.buildActivity(RiepilogoActivity.class, intent).setup().get();
		assertEquals("Auto", testo(riepilogo, R.id.tvVeicolo));
		assertEquals("Piazza Municipio", testo(riepilogo, R.id.tvPartenza));
		assertEquals("Stazione Centrale", testo(riepilogo, R.id.tvArrivo));
		// Date and time are shown in separate views, each through StaticValues' formatters, for
		// both ends of the trip.
		assertEquals(StaticValues.timeFormatter.format(partenza.getTime()), testo(riepilogo, R.id.tvOraPartenza));
		assertEquals(StaticValues.dateFormatter.format(partenza.getTime()), testo(riepilogo, R.id.tvDataPartenza));
		assertEquals(StaticValues.timeFormatter.format(oraArrivo.getTime()), testo(riepilogo, R.id.tvOraArrivo));
		assertEquals(StaticValues.dateFormatter.format(oraArrivo.getTime()), testo(riepilogo, R.id.tvDataArrivo));
		assertEquals("101", testo(riepilogo, R.id.tvIdPresaPartenza));
		assertEquals("201", testo(riepilogo, R.id.tvIdPresaArrivo));
		assertEquals("EV101NA", testo(riepilogo, R.id.tvTarga));

		riepilogo.findViewById(R.id.bPortamiQui).performClick();
		// Portami qui starts a view of a navigation URI built from coordinates.
		assertEquals("google.navigation:q=40.8387,14.2525&mode=w", shadowOf(riepilogo).getNextStartedActivity().getDataString());

		riepilogo.findViewById(R.id.bAnnulla).performClick();
		Dialog conferma = ShadowDialog.getLatestDialog();
		conferma.findViewById(R.id.bSi).performClick();
		// Cancelling clears MainActivity.prenotazione once the server has answered; the success
		// alert follows.
		attendi(() -> MainActivity.prenotazione == null);
		assertEquals(context.getString(R.string.successo_annullaPrenotazione), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The server no longer holds the booking.
		assertEquals(30, prenotazioneDi(1).getJSONObject("error").getInt("code"));
		// closed with Back, the result leaves no booking to cancel again
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		assertEquals(View.GONE, riepilogo.findViewById(R.id.bAnnulla).getVisibility());

		riepilogo.findViewById(R.id.bHome).performClick();
		// Home returns with CLEAR_TOP alone and finishes the summary.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, prossima(MainActivity.class).getFlags());
		assertTrue(riepilogo.isFinishing());
	}

	@Test
	public void risposteVuoteAzzeranoVettureEPrese() throws Exception {
		// Parsed directly, with no screens: first the server's real answers for point 1, then
		// answers with empty lists.
		caricaPunti();
		CiroPoints.CiroPoint punto = CiroPoints.CIRO_POINTS_MAP.get(1);
		String adesso = StaticValues.serviceDateFormatterasInput.format(Calendar.getInstance().getTime());
		JSONParser.parserCheckDispoVetture(chiedi(StaticValues.HTTP_GET_CHECKDISPOVETTURE,
				new JSONObject().put("idPCiroPartenza", "1").put("dataPartenza", adesso)).toString(), 1);
		JSONParser.parserCheckDispoColonnine(chiedi(StaticValues.HTTP_GET_CHECKDISPOCOLONNINE,
				new JSONObject().put("idPCiroArrivo", "1").put("dataArrivo", adesso)).toString(), 1);
		// The real answers fill the point with two cars and four sockets.
		assertEquals(2, punto.getAuto());
		assertEquals(4, punto.getPreseDisponibili().size());

		// An empty vetture list yields "0" as the first element and zeroes the point's counts
		// instead of leaving the old ones.
		assertEquals("0", JSONParser.parserCheckDispoVetture("{\"error\":{\"code\":0,\"description\":\"\"},\"vetture\":[]}", 1).get(0));
		assertEquals(0, punto.getAuto());
		assertEquals(0, punto.getVan());
		assertTrue(punto.getVettureDisponibili().isEmpty());
		// The same holds for prese: the parking count and the socket list drop to empty.
		assertEquals("0", JSONParser.parserCheckDispoColonnine("{\"error\":{\"code\":0,\"description\":\"\"},\"prese\":[]}", 1).get(0));
		assertEquals(0, punto.getParcheggi());
		assertTrue(punto.getPreseDisponibili().isEmpty());
	}

	/** The departure screen of a point as the list starts it, once its vehicles are counted. */
	private PuntoCiroPrenotazioneActivity apriPartenza(String id) throws Exception {
		// caricaPunti fills CIRO_POINTS_MAP, from which the screen takes the point named by the
		// string id.
		caricaPunti();
		// Clears activities started by earlier steps, so prossima finds only those that come
		// after.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Intent intent = new Intent(context, PuntoCiroPrenotazioneActivity.class).putExtra(context.getString(R.string.extra_puntoCiroId), id);
		PuntoCiroPrenotazioneActivity punto = Robolectric.buildActivity(PuntoCiroPrenotazioneActivity.class, intent).setup().get();
		// Continua stays disabled until the first availability check returns; callers read the
		// counts only after this.
		attendi(() -> punto.findViewById(R.id.bContinua).isEnabled());
		return punto;
	}

	/** The arrival screen the departure screen opens for a car leaving now. */
	private PrenotazioneArrivoActivity apriArrivo(String id) throws Exception {
		return Robolectric.buildActivity(PrenotazioneArrivoActivity.class, intentArrivo(id)).setup().get();
	}

	private Intent intentArrivo(String id) throws Exception {
		PuntoCiroPrenotazioneActivity punto = apriPartenza(id);
		// Only the vehicle is chosen; the bar keeps its initial value.
		punto.findViewById(R.id.llBottoneAuto).performClick();
		punto.findViewById(R.id.bContinua).performClick();
		return prossima(PrenotazioneArrivoActivity.class);
	}

	/** Books to the spinner's point, arriving minutes after departure; gives the summary's intent. */
	private Intent prenota(PrenotazioneArrivoActivity arrivo, int posizione, int minuti) throws Exception {
		seleziona(arrivo, posizione);
		scegliOra(arrivo, minuti);
		conferma(arrivo);
		return prossima(RiepilogoActivity.class);
	}

	private static void seleziona(PrenotazioneArrivoActivity arrivo, int posizione) {
		((Spinner) arrivo.findViewById(R.id.spinnerArrivo)).setSelection(posizione);
		// idle runs what the selection posted to the main looper, so the screen knows the new
		// point before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void conferma(PrenotazioneArrivoActivity arrivo) throws Exception {
		arrivo.findViewById(R.id.bConferma).performClick();
		// Returns once bConferma is visible again, which the tests take as the end of the request;
		// a refusal given at once leaves the button visible, so the wait ends immediately.
		attendi(() -> arrivo.findViewById(R.id.bConferma).getVisibility() == View.VISIBLE);
	}

	/** Sets the arrival through the screen's time picker, minutes after departure. */
	private void scegliOra(PrenotazioneArrivoActivity arrivo, int minuti) {
		// Computed before the click, from the departure carried in the screen's intent.
		Calendar ora = ora(arrivo, minuti);
		arrivo.findViewById(R.id.bOraArrivo).performClick();
		// The first idle shows the picker so getLatestDialog finds it; the second lets the screen
		// handle the chosen time.
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog dialogo = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialogo.updateTime(ora.get(Calendar.HOUR_OF_DAY), ora.get(Calendar.MINUTE));
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Departure plus minutes, to the minute. */
	private Calendar ora(PrenotazioneArrivoActivity arrivo, int minuti) {
		Calendar ora = Calendar.getInstance();
		// Starts from extra_tempo_partenza, with minuti widened to long before multiplying.
		// Seconds and milliseconds are zeroed to match the picker: 10:15:42.123 plus 30 gives
		// 10:45:00.000.
		ora.setTimeInMillis(arrivo.getIntent().getLongExtra(context.getString(R.string.extra_tempo_partenza), 0) + minuti * 60000L);
		ora.set(Calendar.SECOND, 0);
		ora.set(Calendar.MILLISECOND, 0);
		return ora;
	}

	private static JSONObject prenotazioneDi(int idUtente) throws Exception {
		// The user id is sent as a string.
		return chiedi(StaticValues.HTTP_GET_GETPRENOTAZIONE, new JSONObject().put("idUtente", "" + idUtente));
	}
}
