/*
 * Tests ProfiloActivity and ModificaProfiloActivity against the server. The profile shows the user
 * held in MainActivity.utente, logs in again from the stored preferences when that is null, and
 * clears the profile on logout or on a refused login. The edit screen is reached from the profile
 * through modifica, which fills the four fields and presses Continua. Local validation answers at
 * once, while accepted edits go to the server and end with the screen finishing and the
 * preferences updated.
 */
package it.alrania.ciro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.alrania.ciro.activity.MainActivity;
import it.alrania.ciro.activity.ModificaProfiloActivity;
import it.alrania.ciro.activity.ProfiloActivity;
import it.alrania.ciro.data.StaticValues;
import it.alrania.ciro.utils.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProfiloTest extends ConServer {

	/**
	 * Compared after trim, so padding around the values does not matter; name and surname are
	 * separated by a newline.
	 */
	private static void assertDatiDiMario(ProfiloActivity profilo) {
		assertEquals(View.VISIBLE, profilo.findViewById(R.id.llDatiProfilo).getVisibility());
		assertEquals("Mario\nRossi", testo(profilo, R.id.tvNomeCognome).trim());
		assertEquals("12/05/1980", testo(profilo, R.id.tvDataNascita).trim());
		assertEquals("31/12/2030", testo(profilo, R.id.tvScadenzaAbbonamento).trim());
		assertEquals("Napoli", testo(profilo, R.id.tvLuogoNascita).trim());
		assertEquals(EMAIL, testo(profilo, R.id.tvEmail).trim());
		assertEquals("3331234567", testo(profilo, R.id.tvTelefono).trim());
	}

	/** ModificaProfiloActivity opened from the profile, filled in, Continua clicked. */
	private ModificaProfiloActivity modifica(String telefono, String vecchia, String nuova, String conferma) {
		ProfiloActivity profilo = Robolectric.buildActivity(ProfiloActivity.class).setup().get();
		profilo.findViewById(R.id.bModificaDati).performClick();
		// The edit screen is built from the intent the profile started.
		ModificaProfiloActivity m = Robolectric.buildActivity(ModificaProfiloActivity.class, shadowOf(profilo).getNextStartedActivity()).setup().get();
		((EditText) m.findViewById(R.id.etTelefono)).setText(telefono);
		((EditText) m.findViewById(R.id.etVecchiaPassword)).setText(vecchia);
		((EditText) m.findViewById(R.id.etNuovaPassword)).setText(nuova);
		((EditText) m.findViewById(R.id.etNuovaPasswordConferma)).setText(conferma);
		// Validation happens on the click; callers wait with attendi only when a request goes to
		// the server.
		m.findViewById(R.id.bContinua).performClick();
		return m;
	}

	@Test
	public void ilProfiloMostraIDatiDellUtente() throws Exception {
		accedi(EMAIL, PASSWORD);
		assertDatiDiMario(Robolectric.buildActivity(ProfiloActivity.class).setup().get());
	}

	@Test
	public void senzaUtenteInMemoriaRifaIlLoginConLePreferenze() throws Exception {
		accedi(EMAIL, PASSWORD);
		// Clearing the in-memory user while the preferences stay forces the profile to log in
		// again.
		MainActivity.utente = null;
		ProfiloActivity profilo = Robolectric.buildActivity(ProfiloActivity.class).setup().get();
		// Both must hold: the user is restored, and the data become visible.
		attendi(() -> MainActivity.utente != null && profilo.findViewById(R.id.llDatiProfilo).getVisibility() == View.VISIBLE);
		assertDatiDiMario(profilo);
	}

	@Test
	public void riaccessoFallitoMostraLErroreOCancellaIlProfilo() throws Exception {
		accedi(EMAIL, PASSWORD);
		MainActivity.utente = null;
		// A wrong stored password makes the automatic login fail.
		Preference.set(context, context.getString(R.string.sp_password), "cambiata");
		ProfiloActivity rifiutato = Robolectric.buildActivity(ProfiloActivity.class).setup().get();
		// A refused login logs out: the email preference is emptied and tvNoProfilo replaces the
		// data, with no spinner left.
		attendi(() -> !StaticValues.isLogged(context));
		assertEquals("", preferenza(R.string.sp_email));
		assertEquals(View.VISIBLE, rifiutato.findViewById(R.id.tvNoProfilo).getVisibility());
		assertEquals(View.GONE, rifiutato.findViewById(R.id.pbLoading).getVisibility());

		accedi(EMAIL, PASSWORD);
		MainActivity.utente = null;
		server.stop();
		ProfiloActivity profilo = Robolectric.buildActivity(ProfiloActivity.class).setup().get();
		TextView errore = (TextView) profilo.findViewById(R.id.tvNoProfilo);
		attendi(() -> errore.getVisibility() == View.VISIBLE);
		assertEquals(context.getString(R.string.impossibileCaricareProfilo), errore.getText().toString());
		// With the server stopped, the toast is errore_no_server, unlike the erroreNoConnessione
		// of the login popup.
		assertEquals(context.getString(R.string.errore_no_server), ShadowToast.getTextOfLatestToast());

		// Offline, the error is shown during setup without any wait, under erroreNoConnessione.
		vaOffline();
		profilo = Robolectric.buildActivity(ProfiloActivity.class).setup().get();
		assertEquals(View.VISIBLE, profilo.findViewById(R.id.tvNoProfilo).getVisibility());
		assertEquals(context.getString(R.string.erroreNoConnessione), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutCancellaIlProfiloETornaAllaHome() throws Exception {
		accedi(EMAIL, PASSWORD);
		ProfiloActivity profilo = Robolectric.buildActivity(ProfiloActivity.class).setup().get();
		profilo.findViewById(R.id.bLogout).performClick();

		assertFalse(StaticValues.isLogged(context));
		assertEquals("", preferenza(R.string.sp_email));
		assertEquals("", preferenza(R.string.sp_password));
		Intent intent = shadowOf(profilo).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// Checked as a bit here, so other flags may come along with CLEAR_TOP.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(profilo.isFinishing());
	}

	@Test
	public void modificaValidaVaAlServerEAggiornaLePreferenze() throws Exception {
		accedi(EMAIL, PASSWORD);
		// A phone change alone is accepted with every password field empty, and the stored
		// password stays.
		ModificaProfiloActivity m = modifica("3330001111", "", "", "");
		attendi(() -> m.isFinishing());
		assertEquals(context.getString(R.string.parametri_modificati), ShadowToast.getTextOfLatestToast());
		assertEquals("3330001111", preferenza(R.string.sp_telefono));
		assertEquals(PASSWORD, preferenza(R.string.sp_password));

		// An empty phone with a valid password change keeps the stored phone.
		ModificaProfiloActivity m2 = modifica("", PASSWORD, "nuovapwd", "nuovapwd");
		attendi(() -> m2.isFinishing());
		assertEquals("nuovapwd", preferenza(R.string.sp_password));
		assertFuoriDagliIndirizzi("nuovapwd");
		assertEquals("3330001111", preferenza(R.string.sp_telefono));

		// the server holds both
		Preference.deleteProfilePreferences(context);
		MainActivity.utente = null;
		// Logging in again from scratch reads the phone from the server rather than from the
		// preferences.
		accedi(EMAIL, "nuovapwd");
		assertEquals("3330001111", MainActivity.utente.getTelefono());
	}

	@Test
	public void modificaNonValidaMostraIlSuoErroreENonInviaNulla() throws Exception {
		accedi(EMAIL, PASSWORD);
		// Each row holds phone, old, new and confirmation password, paired by index with errori:
		// all empty, a phone with a dash and a letter, a new password without the old one, the old
		// one without a new one, a wrong old one, a five-letter new one, and a mismatched
		// confirmation.
		String[][] casi = { { "", "", "", "" }, { "333-12a", "", "", "" }, { "", "", "nuovapwd", "nuovapwd" }, { "", PASSWORD, "", "" },
				{ "", "sbagliata", "nuovapwd", "nuovapwd" }, { "", PASSWORD, "corta", "corta" }, { "", PASSWORD, "nuovapwd", "altraPassword" } };
		int[] errori = { R.string.errore_campi_vuoti, R.string.errore_formato_telefono, R.string.errore_inserisci_vecchia_password,
				R.string.errore_inserisci_nuova_password, R.string.errore_password, R.string.errore_numero_caratteri, R.string.errore_password_diverse };
		for (int i = 0; i < casi.length; i++) {
			ModificaProfiloActivity m = modifica(casi[i][0], casi[i][1], casi[i][2], casi[i][3]);
			// Each case is reported without waiting, with the button still shown and the screen
			// still open.
			assertEquals(context.getString(errori[i]), ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, m.findViewById(R.id.bContinua).getVisibility());
			assertFalse(m.isFinishing());
		}

		// refused by the server: its description, nothing stored
		Preference.set(context, context.getString(R.string.sp_idUtente), "99");
		// An edit that passes validation reaches the server, which refuses the unknown id with its
		// own description.
		ModificaProfiloActivity m = modifica("3330001111", "", "", "");
		attendi(() -> "Utente inesistente".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(m.isFinishing());
		assertEquals(View.VISIBLE, m.findViewById(R.id.bContinua).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.pbLoading).getVisibility());
		// The phone preference keeps the value it had from the login.
		assertEquals("3331234567", preferenza(R.string.sp_telefono));
	}
}
