/*
 * Drives the login popup through Robolectric against the server that ConServer provides. The popup
 * is opened the way MainActivity opens it, credentials go in through entra, and attendi blocks
 * until the asynchronous answer shows up on screen. The tests check several outcomes: what a
 * successful login stores in the preferences and which screen follows; how empty or wrong
 * credentials and a stopped server are reported; that a login started from the bookings button
 * returns without opening the profile; and that the registration text carries a clickable link.
 */
package it.alrania.ciro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import it.alrania.ciro.activity.GestionePrenotazioneActivity;
import it.alrania.ciro.activity.MainActivity;
import it.alrania.ciro.activity.PopupLoginActivity;
import it.alrania.ciro.activity.ProfiloActivity;
import it.alrania.ciro.data.StaticValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ConServer {

	/** The popup as MainActivity opens it: from the login icon (0) or from a button. */
	private PopupLoginActivity apriPopup(MainActivity main, int bottone) {
		// Zero stands for the menu icon, since a resource id is never zero; any other value is
		// clicked as a view of main.
		if (bottone == 0)
			shadowOf(main).clickMenuItem(R.id.action_login);
		else
			main.findViewById(bottone).performClick();
		// The popup is built from the intent main actually started, so extras such as
		// extra_prenotazioneInCorso reach it as they would at run time.
		return Robolectric.buildActivity(PopupLoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void loginGiustoSalvaIlProfiloEApreIlProfilo() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PopupLoginActivity popup = apriPopup(main, 0);
		entra(popup, EMAIL, PASSWORD);
		// The popup finishes only once the server's answer is handled, so the preferences below
		// are read after they are written.
		attendi(() -> popup.isFinishing());

		assertTrue(StaticValues.isLogged(context));
		assertEquals("1", preferenza(R.string.sp_idUtente));
		assertEquals(EMAIL, preferenza(R.string.sp_email));
		assertEquals(PASSWORD, preferenza(R.string.sp_password));
		assertEquals("3331234567", preferenza(R.string.sp_telefono));
		// With no booking in progress, a successful login goes on to ProfiloActivity.
		assertEquals(ProfiloActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());

		// once logged in, the login icon leads straight to the profile
		PopupLoginActivity ancora = apriPopup(main, 0);
		// Already logged in, the new popup finishes during setup and forwards to the profile
		// without asking for anything.
		assertTrue(ancora.isFinishing());
		assertEquals(ProfiloActivity.class.getName(), shadowOf(ancora).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void credenzialiVuoteErrateOServerAssenteMostranoLErroreEICampi() throws Exception {
		// Built with no intent, so no booking is in progress.
		PopupLoginActivity popup = Robolectric.buildActivity(PopupLoginActivity.class).setup().get();
		View campi = popup.findViewById(R.id.llCampiLogin);
		entra(popup, "", PASSWORD);
		// Empty email or password is refused before any request: the toast is there without
		// waiting, and the fields never hide.
		assertEquals(context.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
		entra(popup, EMAIL, "");
		assertEquals(context.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, campi.getVisibility());

		entra(popup, EMAIL, "sbagliata");
		// With both fields filled, the fields hide at once while the request runs; their return to
		// VISIBLE marks the end of it.
		assertEquals(View.INVISIBLE, campi.getVisibility());
		attendi(() -> campi.getVisibility() == View.VISIBLE);
		// A server refusal shows the error_login_7_41 text followed by the server's own
		// description, with the spinner gone again.
		assertEquals(context.getString(R.string.error_login_7_41) + "Email o password errati", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, popup.findViewById(R.id.pbLoading).getVisibility());

		// Here a stopped server is reported as erroreNoConnessione; the user stays logged out, the
		// popup stays open and nothing is started.
		server.stop();
		entra(popup, EMAIL, PASSWORD);
		attendi(() -> campi.getVisibility() == View.VISIBLE);
		assertEquals(context.getString(R.string.erroreNoConnessione), ShadowToast.getTextOfLatestToast());
		assertFalse(StaticValues.isLogged(context));
		assertFalse(popup.isFinishing());
		assertNull(shadowOf(popup).getNextStartedActivity());
	}

	@Test
	public void loginDaPrenotazioniChiudeSoloIlPopupEPoiApreLePrenotazioni() throws Exception {
		ActivityController<MainActivity> controllo = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controllo.get();
		// The test makes the options menu itself, so it holds the items whose icon the activity
		// later changes.
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals(R.drawable.custom_button_login_nonloggato, shadowOf(menu.findItem(R.id.action_login).getIcon()).getCreatedFromResId());

		PopupLoginActivity popup = apriPopup(main, R.id.bPrenotazioni);
		entra(popup, EMAIL, PASSWORD);
		attendi(() -> popup.isFinishing());
		// Opened from bPrenotazioni, the popup only closes itself; nothing else is started.
		assertNull(shadowOf(popup).getNextStartedActivity());

		// The icon switches to the logged-in one only on resume, hence the pause and resume.
		controllo.pause().resume();
		assertEquals(R.drawable.custom_button_login_loggato, shadowOf(menu.findItem(R.id.action_login).getIcon()).getCreatedFromResId());
		main.findViewById(R.id.bPrenotazioni).performClick();
		// Once logged in, bPrenotazioni goes straight to the bookings instead of the popup.
		assertEquals(GestionePrenotazioneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registrazioneMostraIlDialogoConIlLink() {
		PopupLoginActivity popup = Robolectric.buildActivity(PopupLoginActivity.class).setup().get();
		popup.findViewById(R.id.tvRegistrazione).performClick();

		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		TextView messaggio = (TextView) dialogo.findViewById(android.R.id.message);
		// The message must hold a URLSpan and use LinkMovementMethod; without the latter the link
		// would show but not respond to taps.
		URLSpan[] link = ((Spanned) messaggio.getText()).getSpans(0, messaggio.length(), URLSpan.class);
		assertEquals("http://www.project-site.example/registrazione", link[0].getURL());
		assertTrue(messaggio.getMovementMethod() instanceof LinkMovementMethod);
	}
}
