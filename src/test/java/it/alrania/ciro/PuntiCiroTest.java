/*
 * Robolectric tests of the screens that show the charging points. They check the list, with
 * distances measured from a simulated GPS fix and a row click that opens booking, and the map,
 * with marker views, the info window's car and van counts and colours and its click. They also
 * check the toasts shown when the server is stopped and the point info screen's counts and
 * navigation intent. Each test relies on the server, context and waiting helpers inherited from
 * ConServer, and on the four points the test data provides.
 */
package it.alrania.ciro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.alrania.ciro.activity.ElencoActivity;
import it.alrania.ciro.activity.MappaActivity;
import it.alrania.ciro.activity.PuntoCiroInfoActivity;
import it.alrania.ciro.activity.PuntoCiroPrenotazioneActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PuntiCiroTest extends ConServer {

	@Test
	public void elencoMostraIPuntiAttiviConLaDistanzaEApreLaPrenotazione() throws Exception {
		// Granted before the activity is built, so the screen starts out with location access and
		// can receive the fix simulated below.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ElencoActivity elenco = Robolectric.buildActivity(ElencoActivity.class).setup().get();
		ListView lista = (ListView) elenco.findViewById(R.id.lvPuntiCiro);
		// Waits for the adapter to be filled from the server, then expects exactly the four rows
		// the test data yields.
		attendi(() -> lista.getAdapter().getCount() > 0);
		assertEquals(4, lista.getAdapter().getCount());

		// the user stands at the first point
		CiroPoints.CiroPoint primo = CiroPoints.CIRO_POINTS.get(0);
		// The fix sits exactly on the first point, so that row's distance must come out as zero.
		Location qui = new Location(LocationManager.GPS_PROVIDER);
		qui.setLatitude(primo.getLat());
		qui.setLongitude(primo.getLng());
		qui.setTime(System.currentTimeMillis());
		// Goes through the shadow LocationManager, so the activity's listener receives the fix;
		// the next line waits until elenco.lr has stored it.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(qui);
		attendi(() -> elenco.lr.getLastKnownLocation() != null);

		String km = context.getString(R.string.kilometri);
		assertEquals(primo.getNome(), testo(lista, 0, R.id.tvPuntoCiro));
		// A zero distance is written as the bare digit "0" followed by the kilometre suffix, with
		// no decimals.
		assertEquals("0" + km, testo(lista, 0, R.id.tvDistanza));
		// Point 2 must be over 100 m away so that its row shows a nonzero value; for example 1234
		// m gives 1.234 km, which "#.#" renders as "1.2".
		double metri = qui.distanceTo(CiroPoints.CIRO_POINTS.get(2).getLocation());
		assertTrue(metri > 100);
		// The expected text is formatted with the same default-locale DecimalFormat, so it matches
		// whatever decimal separator the locale uses.
		assertEquals(new java.text.DecimalFormat("#.#").format(metri / 1000.0) + km, testo(lista, 2, R.id.tvDistanza));

		// Position 2 and id 2 stand for the third row; no row view is passed, only the position
		// matters to the assertion.
		lista.performItemClick(null, 2, 2);
		Intent intent = shadowOf(elenco).getNextStartedActivity();
		assertEquals(PuntoCiroPrenotazioneActivity.class.getName(), intent.getComponent().getClassName());
		// The point id travels as a string extra, hence the "" + id conversion before comparing.
		assertEquals("" + CiroPoints.CIRO_POINTS.get(2).getId(), intent.getStringExtra(context.getString(R.string.extra_puntoCiroId)));
	}

	/**
	 * Asks the adapter for a fresh row view (no convertView), so the text reflects the current
	 * data even if the ListView has not laid out its children.
	 */
	private static String testo(ListView lista, int riga, int id) {
		View vista = lista.getAdapter().getView(riga, null, lista);
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	@Test
	public void mappaMostraIMarkerELaFinestraDelPunto() throws Exception {
		MappaActivity mappa = Robolectric.buildActivity(MappaActivity.class).setup().get();
		View vistaMappa = mappa.getSupportFragmentManager().findFragmentById(R.id.fMap).getView();
		// Marker views carry the marker title as content description, so finding exactly one
		// "Piazza Vanvitelli" means the markers have been added.
		attendi(() -> trova(vistaMappa, "Piazza Vanvitelli").size() == 1);

		// cars only at Piazza Vanvitelli: the van count is zero, in orange
		trova(vistaMappa, "Piazza Vanvitelli").get(0).performClick();
		// The info window appears only after the marker click is handled, so the test waits until
		// tvCar is shown with the count "2".
		attendi(() -> {
			TextView tvCar = (TextView) vistaMappa.findViewById(R.id.tvCar);
			return tvCar != null && tvCar.isShown() && tvCar.getText().toString().equals("2");
		});
		TextView tvVan = (TextView) vistaMappa.findViewById(R.id.tvVan);
		assertEquals("0", tvVan.getText().toString());
		// The colours are as asserted here: the zero van count is orange and the nonzero car count
		// is blue.
		assertEquals(context.getColor(R.color.arancio), tvVan.getCurrentTextColor());
		assertEquals(context.getColor(R.color.blu), ((TextView) vistaMappa.findViewById(R.id.tvCar)).getCurrentTextColor());
		assertEquals("PIAZZA VANVITELLI", ((TextView) vistaMappa.findViewById(R.id.tvTitolo)).getText().toString());

		// Walks up from the title to the first ancestor that has a click listener, which is the
		// info window's root view.
		View finestra = vistaMappa.findViewById(R.id.tvTitolo);
		while (!finestra.hasOnClickListeners())
			finestra = (View) finestra.getParent();
		finestra.performClick();
		Intent intent = shadowOf(mappa).getNextStartedActivity();
		assertEquals(PuntoCiroPrenotazioneActivity.class.getName(), intent.getComponent().getClassName());
		// The test data gives Piazza Vanvitelli the id "3".
		assertEquals("3", intent.getStringExtra(context.getString(R.string.extra_puntoCiroId)));
	}

	@Test
	public void mappaSenzaPuntiLoDice() throws Exception {
		// Stopping the server first makes the points request fail.
		server.stop();
		MappaActivity mappa = Robolectric.buildActivity(MappaActivity.class).setup().get();
		// The no-points toast is already shown by the end of setup(); the server error toast
		// follows only later, hence the wait.
		assertTrue(ShadowToast.showedToast(context.getString(R.string.no_punti_ciro)));
		attendi(() -> ShadowToast.showedToast(context.getString(R.string.errore_no_server)));
		assertFalse(ShadowToast.showedToast(context.getString(R.string.caricamento_completato)));
	}

	/**
	 * FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches case-insensitively on containment, so any longer
	 * title that includes the given name would also be returned.
	 */
	private static ArrayList<View> trova(View vistaMappa, String nome) {
		ArrayList<View> trovate = new ArrayList<View>();
		vistaMappa.findViewsWithText(trovate, nome, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return trovate;
	}

	@Test
	public void infoPuntoMostraLeVettureEPortaAlPunto() throws Exception {
		// Loads the points before opening the screen, so point 1 is known locally when the
		// navigation button is clicked.
		caricaPunti();
		Intent apri = new Intent(context, PuntoCiroInfoActivity.class).putExtra(context.getString(R.string.extra_puntoCiroId), "1");
		PuntoCiroInfoActivity info = Robolectric.buildActivity(PuntoCiroInfoActivity.class, apri).setup().get();
		TextView tvCar = (TextView) info.findViewById(R.id.tvCar);
		attendi(() -> tvCar.getVisibility() == View.VISIBLE);
		assertEquals("2", tvCar.getText().toString());
		assertEquals("1", ((TextView) info.findViewById(R.id.tvVan)).getText().toString());

		// Expects a Google Maps navigation URI to the point's latitude and longitude, with mode=w
		// for walking.
		info.findViewById(R.id.bPortamiQui).performClick();
		CiroPoints.CiroPoint punto = CiroPoints.CIRO_POINTS_MAP.get(1);
		assertEquals("google.navigation:q=" + punto.getLat() + "," + punto.getLng() + "&mode=w",
				shadowOf(info).getNextStartedActivity().getDataString());
	}

	@Test
	public void infoPuntoSenzaIlPuntoNonSiChiudeENonNaviga() throws Exception {
		// the points are not loaded (yet), while the server knows point 1
		Intent apri = new Intent(context, PuntoCiroInfoActivity.class).putExtra(context.getString(R.string.extra_puntoCiroId), "1");
		// Point 1 is requested while the local point list is still empty, so the button must start
		// nothing.
		PuntoCiroInfoActivity info = Robolectric.buildActivity(PuntoCiroInfoActivity.class, apri).setup().get();
		attendiITask();
		info.findViewById(R.id.bPortamiQui).performClick();
		assertNull(shadowOf(info).getNextStartedActivity());

		// The second screen is opened with no id extra at all, and its button must also start
		// nothing.
		PuntoCiroInfoActivity senzaId = Robolectric.buildActivity(PuntoCiroInfoActivity.class).setup().get();
		attendiITask();
		senzaId.findViewById(R.id.bPortamiQui).performClick();
		assertNull(shadowOf(senzaId).getNextStartedActivity());
	}
}
