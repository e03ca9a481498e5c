package it.alrania.ciro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import it.alrania.ciro.activity.MainActivity;
import it.alrania.ciro.activity.PopupLoginActivity;
import it.alrania.ciro.data.StaticValues;
import it.alrania.ciro.server.ServerCiro;
import it.alrania.ciro.utils.JSONParser;
import it.alrania.ciro.utils.MakeHttpRequest;
import it.alrania.ciro.utils.Preference;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests: the stub server on the app's base URL, from its data file, and the app's
 * static state emptied before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServer {

	protected static final String EMAIL = "mario.rossi@example.it";
	protected static final String PASSWORD = "password1";

	protected ServerCiro server;
	protected Context context;

	@Before
	public void avviaServer() throws Exception {
		CiroPoints.CIRO_POINTS.clear();
		CiroPoints.CIRO_POINTS_MAP.clear();
		MainActivity.utente = null;
		MainActivity.prenotazione = null;
		context = RuntimeEnvironment.getApplication();
		server = ServerCiro.start(new URL(StaticValues.HTTP_BASE).getPort(), "stubs/server/it/alrania/ciro/server/dati.json");
	}

	/** Lets the tasks still running answer, so that no answer reaches the next test. */
	@After
	public void fermaServer() throws Exception {
		attendiITask();
		server.stop();
		// the password goes in a request's body, never in its address
		assertFuoriDagliIndirizzi(PASSWORD);
	}

	/** No request the stub server received carries the text in its address. */
	protected void assertFuoriDagliIndirizzi(String testo) {
		for (String indirizzo : server.indirizzi)
			assertFalse(indirizzo, indirizzo.contains(testo));
	}

	/** No task is running or waiting. */
	protected static boolean taskFermi() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	/** Runs the main looper until no task is running or waiting. */
	protected static void attendiITask() throws Exception {
		attendi(ConServer::taskFermi);
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	protected static void attendi(Callable<Boolean> condizione) throws Exception {
		long fine = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condizione.call()) {
			assertTrue("condizione non raggiunta in 10 s", System.currentTimeMillis() < fine);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The points as the app loads them. */
	protected static void caricaPunti() {
		JSONParser.parserGetPuntiCiro(null, MakeHttpRequest.getHttpResponse(StaticValues.HTTP_GET_PUNTI_CIRO));
	}

	/** Logs in through the app's own popup. */
	protected void accedi(String email, String password) throws Exception {
		PopupLoginActivity popup = Robolectric.buildActivity(PopupLoginActivity.class).setup().get();
		entra(popup, email, password);
		attendi(() -> popup.isFinishing());
	}

	/** Types the credentials in the popup and taps Login. */
	protected static void entra(PopupLoginActivity popup, String email, String password) {
		((EditText) popup.findViewById(R.id.etEmail)).setText(email);
		((EditText) popup.findViewById(R.id.etPassword)).setText(password);
		popup.findViewById(R.id.bLogin).performClick();
	}

	protected static String testo(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected String preferenza(int chiave) {
		return Preference.getString(context, context.getString(chiave), "");
	}

	/** Asks the stub server directly, with the parameters as the app's tasks send them. */
	protected static JSONObject chiedi(String url, JSONObject parametri) throws Exception {
		return new JSONObject(MakeHttpRequest.getHttpResponse(url + "?" + StaticValues.SAPARAMS + "="
				+ URLEncoder.encode(parametri.toString(), "UTF-8")));
	}

	/** Books on the stub server for the user, from and to minutes after now (tipologia 1 ZOE, 2 KANGOO). */
	protected static JSONObject prenotaSulServer(int idUtente, int da, int a, int tipologia, int minutiPartenza, int minutiArrivo) throws Exception {
		long adesso = System.currentTimeMillis();
		return chiedi(StaticValues.HTTP_GET_PRENOTA, new JSONObject().put(StaticValues.JSON_STRING_IDUTENTE, "" + idUtente)
				.put(StaticValues.JSON_STRING_IDPCIROPARTENZA, "" + da).put(StaticValues.JSON_STRING_IDPCIROARRIVO, "" + a)
				.put(StaticValues.JSON_STRING_IDTIPOLOGIA, "" + tipologia)
				.put(StaticValues.JSON_STRING_DATAPARTENZA, StaticValues.serviceDateFormatterasInput.format(new Date(adesso + minutiPartenza * 60000L)))
				.put(StaticValues.JSON_STRING_DATAARRIVO, StaticValues.serviceDateFormatterasInput.format(new Date(adesso + minutiArrivo * 60000L))));
	}

	/** The next screen the app started, which must be of that class. */
	protected static Intent prossima(Class<?> schermata) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nessuna schermata avviata", intent);
		assertEquals(schermata.getName(), intent.getComponent().getClassName());
		return intent;
	}

	protected void vaOffline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}
}
