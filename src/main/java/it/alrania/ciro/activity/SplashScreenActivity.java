package it.alrania.ciro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import it.alrania.ciro.CiroPoints;
import it.alrania.ciro.R;
import it.alrania.ciro.asynctask.ATGetPuntiCiro;
import it.alrania.ciro.data.StaticValues;
import it.alrania.ciro.utils.Net;

import java.util.ArrayList;

/**
 * Classe che rappresenta la splash screen
 */
public class SplashScreenActivity extends Activity {
	/**
	 * The splash stays for 2000 ms (2 s).
	 */
	private static final int SPLASH_DURATION = 2000; // ms
	private boolean mIsBackButtonPressed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Start Crashlytics
		Crashlytics.start(this);

		setContentView(R.layout.activity_splash_screen);

		// The handler is created on the main thread, so the delayed runnable runs on the UI
		// thread.
		Handler handler = new Handler();

		// carico i punti ciro se c'è connessione e se non sono già stati caricati
		if (Net.isOnline(this)) { // se connesso
			
			// The points are fetched only when the static list is empty, so later launches in the
			// same process skip the request.
			if(CiroPoints.CIRO_POINTS.size() == 0){
				// Chiedo al server i punti Ciro
				String[] ATGetPuntiCiroParams = { String.valueOf(0) };
				// The splash does not wait for this load. MainActivity may open before the points
				// arrive.
				new ATGetPuntiCiro(this) {
					@Override
					public void getPuntiCiroCallback(ArrayList<String> retValue) {
						// An empty result or TIMEOUT_ERROR means no reply. Otherwise the error
						// text is at index 1.
						if (retValue.size() != 0 && !retValue.get(0).equals(StaticValues.TIMEOUT_ERROR)) {// OK
							if (retValue.get(0).equals("0")) {
								Toast.makeText(getApplicationContext(), getString(R.string.caricamento_completato), Toast.LENGTH_SHORT).show();
							} else {
								// Il server ha risposto ma il caricamento dei punti Ciro non è andato a buon fine
								Toast.makeText(getApplicationContext(), retValue.get(1), Toast.LENGTH_LONG).show();
							}
						} else {
							// TIMEOUT
							Toast.makeText(getApplicationContext(), getString(R.string.errore_no_server),
									Toast.LENGTH_SHORT).show();
						}
					}
				}.execute(ATGetPuntiCiroParams);
			}
			
		}

		// Dopo SPLASH_DURATION chiude la splash e apre MainActivity
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SplashScreenActivity.this.finish();
				// Back finishes the splash, but the delayed runnable still fires. The flag stops
				// it from opening MainActivity.
				if (!mIsBackButtonPressed) {
					Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
					SplashScreenActivity.this.startActivity(intent);
				}
			}
		}, SPLASH_DURATION);
	}

	@Override
	public void onBackPressed() {
		// don't start Main Activity when pressing Back button
		mIsBackButtonPressed = true;
		super.onBackPressed();
	}
}
