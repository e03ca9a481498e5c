/*
 * Checks MainActivity's buttons and login icon against the screens they start, first online and
 * then offline through vaOffline. Each started intent is also used to build its screen, so a
 * screen that cannot get through setup with the extras the home gives it fails here too.
 */
package it.alrania.ciro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import it.alrania.ciro.activity.AssistenzaActivity;
import it.alrania.ciro.activity.CreditsActivity;
import it.alrania.ciro.activity.ElencoActivity;
import it.alrania.ciro.activity.InfoActivity;
import it.alrania.ciro.activity.MainActivity;
import it.alrania.ciro.activity.MappaActivity;
import it.alrania.ciro.activity.PopupLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ConServer {

	@Test
	public void iBottoniApronoLeLoroSchermate() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The two arrays pair up by index: the button at i must start the class at i.
		int[] bottoni = { R.id.bPrenota, R.id.bPuntiCiro, R.id.bCredits, R.id.bAssistenza, R.id.bInfo, R.id.bPrenotazioni };
		Class<?>[] schermate = { MappaActivity.class, ElencoActivity.class, CreditsActivity.class, AssistenzaActivity.class,
				InfoActivity.class, PopupLoginActivity.class };
		Intent intent = null;
		for (int i = 0; i < bottoni.length; i++) {
			main.findViewById(bottoni[i]).performClick();
			intent = shadowOf(main).getNextStartedActivity();
			assertEquals(schermate[i].getName(), intent.getComponent().getClassName());
			// each screen opens as the app starts it
			Robolectric.buildActivity(schermate[i].asSubclass(Activity.class), intent).setup();
		}
		// logged out, Prenotazioni asks for the login on the way to a booking
		assertTrue(intent.getBooleanExtra(context.getString(R.string.extra_prenotazioneInCorso), false));

		// The login icon in the menu leads to the same popup as bPrenotazioni.
		shadowOf(main).clickMenuItem(R.id.action_login);
		assertEquals(PopupLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineIBottoniDiReteMostranoErroreNoConnessione() {
		vaOffline();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int bottone : new int[] { R.id.bPrenota, R.id.bPuntiCiro, R.id.bPrenotazioni }) {
			// Reset before each click, so a toast left by the previous button cannot satisfy the
			// assertion.
			ShadowToast.reset();
			main.findViewById(bottone).performClick();
			assertEquals(context.getString(R.string.erroreNoConnessione), ShadowToast.getTextOfLatestToast());
			// Offline, none of the three network buttons starts a screen.
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}
}
