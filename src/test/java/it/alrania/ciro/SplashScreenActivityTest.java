/*
 * Robolectric tests of the splash screen. With the server up it loads the four points and shows
 * the completion toast; with the server stopped it shows the server error toast. In both cases
 * MainActivity is started once the splash time has passed.
 */
package it.alrania.ciro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import it.alrania.ciro.activity.MainActivity;
import it.alrania.ciro.activity.SplashScreenActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SplashScreenActivityTest extends ConServer {

	@Test
	public void caricaIPuntiEApreLaMain() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// The first toast marks the end of loading, whether it succeeded or failed.
		attendi(() -> ShadowToast.shownToastCount() > 0);

		assertEquals(context.getString(R.string.caricamento_completato), ShadowToast.getTextOfLatestToast());
		assertEquals(4, CiroPoints.CIRO_POINTS.size());
		apreLaMainDopoLoSplash(splash);
	}

	@Test
	public void senzaServerMostraErroreEProsegue() throws Exception {
		server.stop();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		attendi(() -> ShadowToast.shownToastCount() > 0);

		assertEquals(context.getString(R.string.errore_no_server), ShadowToast.getTextOfLatestToast());
		apreLaMainDopoLoSplash(splash);
	}

	private void apreLaMainDopoLoSplash(SplashScreenActivity splash) {
		// Advances the main looper clock by two seconds, running what the splash has posted within
		// that time, before expecting MainActivity as the next started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
