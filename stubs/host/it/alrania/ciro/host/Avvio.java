package it.alrania.ciro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import it.alrania.ciro.CiroPoints;
import it.alrania.ciro.server.ServerCiro;

import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of the start command: Robolectric stands in for the device. Starts the stub
 * server on the port of the app's base URL, launches the manifest's launcher activity, lets the
 * splash run out and prints the screen reached and the toasts shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Avvio {

	@Test
	public void avvia() throws Exception {
		int porta = new URL(it.alrania.ciro.data.StaticValues.HTTP_BASE).getPort();
		ServerCiro server = ServerCiro.start(porta, "stubs/server/it/alrania/ciro/server/dati.json");
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage("it.alrania.ciro");
			String nomeLauncher = org.robolectric.RuntimeEnvironment.getApplication()
					.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
			Class<? extends Activity> classe = Class.forName(nomeLauncher).asSubclass(Activity.class);
			Activity splash = Robolectric.buildActivity(classe).setup().get();
			System.out.println("Avvio: " + classe.getSimpleName());

			// the points request runs on a pool thread; its answer comes on the main looper
			long fine = System.currentTimeMillis() + 10000;
			while (CiroPoints.CIRO_POINTS.isEmpty() && System.currentTimeMillis() < fine) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			System.out.println("Punti caricati: " + CiroPoints.CIRO_POINTS.size());

			Intent prossima = shadowOf(splash).getNextStartedActivity();
			if (prossima != null) {
				Activity schermata = Robolectric.buildActivity(Class.forName(prossima.getComponent().getClassName())
						.asSubclass(Activity.class), prossima).setup().get();
				System.out.println("Schermata: " + schermata.getClass().getSimpleName());
			}
			if (ShadowToast.shownToastCount() > 0)
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		} finally {
			server.stop();
		}
	}
}
