/*
 * Displays the details of the current reservation and offers three actions: go home, navigate to
 * the departure point, or cancel. On first creation the values come from the launching intent's
 * extras and the static MainActivity.prenotazione. On recreation they come from the texts that
 * onSaveInstanceState stored in the bundle. Cancelling goes from mostraDialog to
 * ATAnnullaPrenotazione, whose callback clears MainActivity.prenotazione and then opens
 * mostraDialogEsito. Both dialogs are shown only while isActivityRunning is true, which onStart
 * sets and onStop clears. updateLoginIcon needs the menu that onCreateOptionsMenu captures.
 */
package it.alrania.ciro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import it.alrania.ciro.CiroPoints;
import it.alrania.ciro.R;
import it.alrania.ciro.asynctask.ATAnnullaPrenotazione;
import it.alrania.ciro.data.StaticValues;
import it.alrania.ciro.utils.Intents;
import it.alrania.ciro.utils.Measure;
import it.alrania.ciro.utils.Net;

import java.util.ArrayList;
import java.util.Calendar;

public class RiepilogoActivity extends SherlockActivity {

	private String veicolo;
	private String partenza;
	private String arrivo;
	private CiroPoints.CiroPoint puntoCiroPartenza;
	/**
	 * Epoch milliseconds read from the extras, defaulting to 0 when an extra is absent.
	 */
	private long tempo_partenza;
	private long tempo_arrivo;
	/**
	 * Key into CiroPoints.CIRO_POINTS_MAP. It is -1 if only this extra is missing, and stays 0 if
	 * the whole extra block is skipped.
	 */
	private int id_puntoCiroPartenza;

	private TextView tvIdPresaPartenza;
	private TextView tvIdPresaArrivo;
	private TextView tvTarga;
	private TextView tvVeicolo;
	private TextView tvPartenza;
	private TextView tvOraPartenza;
	private TextView tvDataPartenza;
	private TextView tvArrivo;
	private TextView tvOraArrivo;
	private TextView tvDataArrivo;

	/**
	 * True between onStart and onStop, and checked before showing any dialog.
	 */
	private boolean isActivityRunning = false;
	/**
	 * Null until onCreateOptionsMenu runs, which is why onResume checks it before updateLoginIcon.
	 */
	private Menu menu;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_riepilogo);

		Intent intent = getIntent();
		// The presence of the vehicle extra decides whether any extra is read. Without it, the
		// strings stay null and the numbers stay at their defaults.
		if (intent.hasExtra(getString(R.string.extra_veicolo))) {
			veicolo = intent.getStringExtra(getString(R.string.extra_veicolo));
			partenza = intent.getStringExtra(getString(R.string.extra_partenza));
			arrivo = intent.getStringExtra(getString(R.string.extra_arrivo));
			tempo_partenza = intent.getLongExtra(getString(R.string.extra_tempo_partenza), 0);
			tempo_arrivo = intent.getLongExtra(getString(R.string.extra_tempo_arrivo), 0);
			id_puntoCiroPartenza = intent.getIntExtra(getString(R.string.extra_id_puntoCiroPartenza), -1);

		}
		tvVeicolo = (TextView) findViewById(R.id.tvVeicolo);
		tvPartenza = (TextView) findViewById(R.id.tvPartenza);
		tvOraPartenza = (TextView) findViewById(R.id.tvOraPartenza);
		tvDataPartenza = (TextView) findViewById(R.id.tvDataPartenza);
		tvIdPresaPartenza = (TextView) findViewById(R.id.tvIdPresaPartenza);
		tvIdPresaArrivo = (TextView) findViewById(R.id.tvIdPresaArrivo);
		tvTarga = (TextView) findViewById(R.id.tvTarga);
		tvArrivo = (TextView) findViewById(R.id.tvArrivo);
		tvOraArrivo = (TextView) findViewById(R.id.tvOraArrivo);
		tvDataArrivo = (TextView) findViewById(R.id.tvDataArrivo);

		// Se c'è un bundle allora vuol dire che è cambiato lo stato e la
		// prenotazione va recuperata
		if (savedInstanceState != null) {
			// Keys must match those written in onSaveInstanceState, or the text view is set to
			// null.
			tvIdPresaPartenza.setText(savedInstanceState.getString("tvIdPresaPartenza"));
			tvIdPresaArrivo.setText(savedInstanceState.getString("tvIdPresaArrivo"));
			tvTarga.setText(savedInstanceState.getString("tvTarga"));
			tvVeicolo.setText(savedInstanceState.getString("tvVeicolo"));
			tvPartenza.setText(savedInstanceState.getString("tvPartenza"));
			tvOraPartenza.setText(savedInstanceState.getString("tvOraPartenza"));
			tvDataPartenza.setText(savedInstanceState.getString("tvDataPartenza"));
			tvArrivo.setText(savedInstanceState.getString("tvArrivo"));
			tvOraArrivo.setText(savedInstanceState.getString("tvOraArrivo"));
			tvDataArrivo.setText(savedInstanceState.getString("tvDataArrivo"));
			// The departure point is not in the bundle. It is looked up again from the id re-read
			// from the launching intent, which Android hands back to the recreated activity.
			puntoCiroPartenza = CiroPoints.CIRO_POINTS_MAP.get(id_puntoCiroPartenza);
		} else {
			// Concatenating with "" turns numeric or object values from the shared reservation
			// into display strings.
			tvIdPresaPartenza.setText("" + MainActivity.prenotazione.getPresaPartenza());
			tvIdPresaArrivo.setText("" + MainActivity.prenotazione.getPresaArrivo());
			tvTarga.setText("" + MainActivity.prenotazione.getTargaVettura());
			tvVeicolo.setText(veicolo);
			tvPartenza.setText(partenza);
			puntoCiroPartenza = CiroPoints.CIRO_POINTS_MAP.get(id_puntoCiroPartenza);
			Calendar calendarPartenza = Calendar.getInstance();
			// Turns the epoch milliseconds into separate time and date strings. With the default 0
			// this shows the epoch origin in the device's time zone.
			calendarPartenza.setTimeInMillis(tempo_partenza);
			tvOraPartenza.setText(StaticValues.timeFormatter.format(calendarPartenza.getTime()));
			tvDataPartenza.setText(StaticValues.dateFormatter.format(calendarPartenza.getTime()));

			tvArrivo.setText(arrivo);
			Calendar calendarArrivo = Calendar.getInstance();
			calendarArrivo.setTimeInMillis(tempo_arrivo);
			tvOraArrivo.setText(StaticValues.timeFormatter.format(calendarArrivo.getTime()));
			tvDataArrivo.setText(StaticValues.dateFormatter.format(calendarArrivo.getTime()));

		}

		Button bHome = (Button) findViewById(R.id.bHome);
		bHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				// CLEAR_TOP removes activities above an existing MainActivity in the task.
				// finish() also ends this one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

			}
		});

		Button bPortamiQui = (Button) findViewById(R.id.bPortamiQui);
		bPortamiQui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Coordinates are passed to the navigator helper as decimal strings; the third
				// argument is passed as is.
				Intent intent = Intents.getIntentNavigator(String.valueOf(puntoCiroPartenza.getLat()),
						String.valueOf(puntoCiroPartenza.getLng()), "w");
				startActivity(intent);

			}
		});

		Button bAnnulla = (Button) findViewById(R.id.bAnnulla);
		bAnnulla.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mostraDialog();

			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		// The keys written below are the ones onCreate reads back when savedInstanceState is not
		// null.
		super.onSaveInstanceState(state);

		// save the needed informations
		state.putString("tvIdPresaPartenza", tvIdPresaPartenza.getText().toString());
		state.putString("tvIdPresaArrivo", tvIdPresaArrivo.getText().toString());
		state.putString("tvTarga", tvTarga.getText().toString());
		state.putString("tvVeicolo", tvVeicolo.getText().toString());
		state.putString("tvPartenza", tvPartenza.getText().toString());
		state.putString("tvOraPartenza", tvOraPartenza.getText().toString());
		state.putString("tvDataPartenza", tvDataPartenza.getText().toString());
		state.putString("tvArrivo", tvArrivo.getText().toString());
		state.putString("tvOraArrivo", tvOraArrivo.getText().toString());
		state.putString("tvDataArrivo", tvDataArrivo.getText().toString());

	}

	@Override
	protected void onStart() {
		super.onStart();
		isActivityRunning = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the login icon when returning, for example from PopupLoginActivity, since the
		// login state may have changed.
		if (menu != null) {
			updateLoginIcon();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		isActivityRunning = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getSupportMenuInflater().inflate(R.menu.base_actionbar, menu);

		// ActionBar
		ActionBar mSupportActionBar = getSupportActionBar();
		// Hides the app icon and shows the Up arrow, which is handled as android.R.id.home in
		// onOptionsItemSelected.
		mSupportActionBar.setDisplayShowHomeEnabled(false);
		// show the home button
		mSupportActionBar.setDisplayHomeAsUpEnabled(true);
		// The home view may not be found, so the 10 dp left padding, converted to pixels, is
		// applied only when it exists.
		ImageView view = (ImageView) findViewById(android.R.id.home);
		if (view != null) {
			view.setPadding(Measure.dip2pixel(getApplicationContext(), 10), 0, 0, 0);
		}
		// Fully opaque ARGB colour; the leading ff is the alpha.
		mSupportActionBar.setBackgroundDrawable(new ColorDrawable(0xff33b5e5));

		updateLoginIcon();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the two handled items; any other item falls through to the superclass
		// result.
		boolean retValue = true;

		switch (item.getItemId()) {
		// respond to the action bar's Up/Home button
			case android.R.id.home:
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case R.id.action_login:
				// The icon is not changed here; onResume refreshes it after the popup closes.
				Intent popup_login_intent = new Intent(getApplicationContext(), PopupLoginActivity.class);
				startActivity(popup_login_intent);
				break;

			default:
				retValue = super.onOptionsItemSelected(item);
				break;
		}

		return retValue;
	}

	public void updateLoginIcon() {
		// Requires menu to be non-null, so this works only after onCreateOptionsMenu.
		MenuItem action_login = menu.findItem(R.id.action_login);
		if (StaticValues.isLogged(getApplicationContext())) {
			// EFFETTUATO IL LOGIN
			action_login.setIcon(getResources().getDrawable(R.drawable.custom_button_login_loggato));

		} else {
			// NON EFFETTUATO IL LOGIN
			action_login.setIcon(getResources().getDrawable(R.drawable.custom_button_login_nonloggato));
		}
	}

	/**
	 * Metodo che mostra il dialog per la conferma dell'annullamento di una prenotazione
	 */
	protected void mostraDialog() {
		// Get Dialog
		final Dialog dialog = new Dialog(this, R.style.AnnullaDialog);

		// Collego il dialog al layout con il relativo stile
		dialog.setContentView(R.layout.custom_dialog);

		// Acquisisco i tasti
		Button bSi = (Button) dialog.findViewById(R.id.bSi);
		Button bNo = (Button) dialog.findViewById(R.id.bNo);

		// llDialog holds the question and llLoading the progress view; the Yes handler swaps them
		// while the request runs.
		final LinearLayout llLoading = (LinearLayout) dialog.findViewById(R.id.llLoading);
		final LinearLayout llDialog = (LinearLayout) dialog.findViewById(R.id.llDialog);

		// Do something with Si
		bSi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Net.isOnline(getApplicationContext())) {
					// Chiedo l'annullamento al server
					String[] ATAnnullaPrenotazioneParams = { String.valueOf(0),
							"" + MainActivity.prenotazione.getIdPrenotazione() };
					// Sends the parameters "0" and the reservation id. In the callback, an empty
					// list or TIMEOUT_ERROR means no reply. Element "0" means cancelled, and any
					// other code means element 1 carries the server's message.
					new ATAnnullaPrenotazione() {
						@Override
						public void annullaPrenotazioneCallback(ArrayList<String> retValue) {
							// Every branch dismisses the dialog, so the loading view never stays
							// open after the callback.
							if (retValue.size() != 0 && !retValue.get(0).equals(StaticValues.TIMEOUT_ERROR)) {// OK
								if (retValue.get(0).equals("0")) {
									// Prenotazione annullata
									dialog.dismiss();
									// Clears the shared reservation after a successful
									// cancellation, and the button that would cancel it again.
									MainActivity.prenotazione = null;
									// Hides the cancel button, so the now-cleared reservation
									// cannot be cancelled again.
									findViewById(R.id.bAnnulla).setVisibility(View.GONE);
									mostraDialogEsito(getString(R.string.successo_annullaPrenotazione));
								} else {
									// Errore restituito dal server
									Toast.makeText(getApplicationContext(), retValue.get(1), Toast.LENGTH_LONG).show();
									dialog.dismiss();
								}
							} else {
								// TIMEOUT
								Toast.makeText(getApplicationContext(), getString(R.string.errore_no_server),
										Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}

						}
					}.execute(ATAnnullaPrenotazioneParams);

					// The view is swapped only after execute is called. The dialog stays visible
					// until the callback dismisses it.
					llDialog.setVisibility(View.GONE);
					llLoading.setVisibility(View.VISIBLE);

				} else {
					// When offline, the dialog stays open with its buttons, so the user can retry.
					Toast.makeText(getApplicationContext(), getString(R.string.erroreNoConnessione), Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		// Do something with No
		bNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Annulla
				dialog.dismiss();
			}
		});
		// If the activity is not visible, the dialog is built but never shown.
		if (isActivityRunning)
			dialog.show(); // show dialog
	}

	/**
	 * Metodo che mostra il dialog di esito
	 * 
	 * @param messaggio
	 *            messaggio dell'esito
	 */
	protected void mostraDialogEsito(String messaggio) {
		// Only the positive button is set; it returns to MainActivity.
		AlertDialog dialog = new AlertDialog.Builder(this).setMessage(messaggio)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Unlike the Home button, this does not call finish(). It relies on
						// CLEAR_TOP to remove this activity when MainActivity is below it in the
						// same task.
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}).create();
		// Same visibility guard as in mostraDialog.
		if (isActivityRunning)
			dialog.show(); // show dialog
	}

}
