/*
 * Robolectric tests of three informational screens. Each test builds a screen, clicks one button
 * and checks the intent that the click started.
 */
package it.alrania.ciro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import it.alrania.ciro.activity.AssistenzaActivity;
import it.alrania.ciro.activity.CreditsActivity;
import it.alrania.ciro.activity.InfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SchermateInformativeTest extends ConServer {

	/**
	 * Returns the intent the click started; if the click started nothing, the result is null and
	 * the caller's assertions fail on it.
	 */
	private Intent clicca(Class<? extends Activity> schermata, int bottone) {
		Activity activity = Robolectric.buildActivity(schermata).setup().get();
		activity.findViewById(bottone).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void creditsAggiungeHttpAgliIndirizziSenzaSchema() {
		Intent intent = clicca(CreditsActivity.class, R.id.bComune);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.municipality.example", intent.getDataString());
	}

	@Test
	public void infoLasciaGliIndirizziConSchema() {
		// A link that already has the https scheme must be passed through unchanged.
		Intent intent = clicca(InfoActivity.class, R.id.bFacebook);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.facebook.com/ExampleProject", intent.getDataString());
	}

	@Test
	public void assistenzaChiamaIlNumeroDiAssistenza() {
		Intent intent = clicca(AssistenzaActivity.class, R.id.bAssistenza);
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		// The number comes from the assistenza2link string resource, sent with tel: and
		// ACTION_CALL rather than the dialer.
		assertEquals("tel:" + context.getString(R.string.assistenza2link), intent.getDataString());
	}
}
