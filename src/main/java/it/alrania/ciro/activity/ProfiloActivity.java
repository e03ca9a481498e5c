package it.alrania.ciro.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import it.alrania.ciro.R;
import it.alrania.ciro.asynctask.ATLogin;
import it.alrania.ciro.data.StaticValues;
import it.alrania.ciro.utils.Net;
import it.alrania.ciro.utils.Preference;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shows the logged-in user's profile from MainActivity.utente, logging in again first when that
 * object is not yet available.
 */
public class ProfiloActivity extends SherlockActivity {
	LinearLayout llDatiProfilo;
	TextView tvNoProfilo;

	private TextView tvNomeCognome, tvEmail, tvTelefono, tvLuogoNascita,
			tvDataNascita, tvScadenzaAbbonamento;

	private Button bModificaDati;

	private Button bLogout;

	ProgressBar pbLoading;

	Menu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profilo);

		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		llDatiProfilo = (LinearLayout) findViewById(R.id.llDatiProfilo);
		tvNoProfilo = (TextView) findViewById(R.id.tvNoProfilo);

		// Tento di aggiornare il profilo solo se e' andata a buon fine la
		// login
		if (StaticValues.isLogged(ProfiloActivity.this)) {
			// The service is called only when logged in and MainActivity.utente is still null.
			// Otherwise the data already held is shown below.
			if (MainActivity.utente == null) {
				if (Net.isOnline(ProfiloActivity.this)) {
					if (MainActivity.utente == null) {
						// Se il MainActy non e' pronto, recupero i dati
						// utente
						// effettuando una chiamata al servizio

						// Utilizzo come username di accesso l'email
						String email = Preference.getString(ProfiloActivity.this,
								getString(R.string.sp_email), "");
						String password = Preference.getString(
								ProfiloActivity.this,
								getString(R.string.sp_password), "");
						String tipoAccesso = String.valueOf(1);

						// Login parameters go in this order: access type, email, password. Missing
						// preferences are sent as empty strings.
						String ATLoginParams[] = { tipoAccesso, email,
								password };

						new ATLogin() {
							// method to define in waited activity

							@Override
							public void loginCallback(ArrayList<String> retValue) {
								// An empty list means the task failed. A "0" code shows the
								// profile, which still falls back to the error view if
								// MainActivity.utente stays null. Any other code shows the error
								// view; codes "7" and "41" first clear the stored profile
								// preferences.
								if (retValue.size() == 0) {
									// Caso di errore durante l'esecuzione del
									// task

									// TODO: Se possibile effettuare qualche
									// azione in questo caso.
									Toast.makeText(getApplicationContext(),
											getString(R.string.errore_no_server),
											Toast.LENGTH_SHORT).show();
									setErroreVisible();
								} else if (retValue.get(0).equals(
										StaticValues.TIMEOUT_ERROR)) {
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.errore_no_server),
											Toast.LENGTH_SHORT).show();
									setErroreVisible();
								} else {
									// L'aggiornamento dei dati e' andata a buon
									// fine
									if (retValue.get(0).equals("0")) {
										// Operazione ok
										setDatiProfiloVisible();
									} else if (retValue.get(0).equals("7") || retValue.get(0).equals("41")) {
										// Cancello i dati nelle Preference
										Preference.deleteProfilePreferences(getApplicationContext());
										//TODO: mostra alert dialog con possibilita' di riprovare.
										setErroreVisible();
									} else {
										setErroreVisible();
									}

								}
							};
						}.execute(ATLoginParams);

						// The task runs asynchronously, so the spinner is shown now and is
						// replaced when the callback switches the view.
						setLoadingVisible();

					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.erroreNoConnessione),
							Toast.LENGTH_SHORT).show();
					setErroreVisible();
				}
			}
		}

		// This is also reached when not logged in. Then neither the profile nor the error view is
		// set, and the layout's defaults stay.
		if (MainActivity.utente != null) {
			setDatiProfiloVisible();
		}

		bModificaDati = (Button) findViewById(R.id.bModificaDati);
		bModificaDati.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ModificaProfiloActivity.class);
				startActivity(intent);
			}
		});

		bLogout = (Button) findViewById(R.id.bLogout);
		bLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancello i dati nelle Preference
				Preference.deleteProfilePreferences(getApplicationContext());

				// Preferences are cleared before returning to MainActivity. CLEAR_TOP removes the
				// activities stacked above an existing MainActivity, and finish closes this one.
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				// Chiudo tutte le altre activity in pila
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Progress is hidden and the data layout shown before the null check. A null user then hides
	 * the layout again through setErroreVisible.
	 */
	protected void setDatiProfiloVisible() {
		pbLoading.setVisibility(View.GONE);
		llDatiProfilo.setVisibility(View.VISIBLE);

		if (MainActivity.utente != null) {
			// Recupero TextView
			tvNomeCognome = (TextView) findViewById(R.id.tvNomeCognome);
			tvDataNascita = (TextView) findViewById(R.id.tvDataNascita);
			tvLuogoNascita = (TextView) findViewById(R.id.tvLuogoNascita);
			tvEmail = (TextView) findViewById(R.id.tvEmail);
			tvTelefono = (TextView) findViewById(R.id.tvTelefono);
			tvScadenzaAbbonamento = (TextView) findViewById(R.id.tvScadenzaAbbonamento);

			// Font-Face
			Typeface font = Typeface.createFromAsset(getAssets(),
					"mtf_hello_again.ttf");
			tvNomeCognome.setTypeface(font);

			// Impostazione dei campi recuperati dal servizio
			tvNomeCognome.setText(MainActivity.utente.getNome() + "\n"
					+ MainActivity.utente.getCognome());

			// Data nascita
			Date date;
			try {
				// "Z" is replaced by "GMT+00:00" so the timestamp carries an explicit offset
				// before parsing. Every "Z" in the string is replaced. Both dates share one try
				// block, so an unparsable birth date also leaves the expiry date unset.
				date = StaticValues.serviceDateFormatterasOutput
						.parse(MainActivity.utente.getDataNascita().replace(
								"Z", "GMT+00:00"));
				tvDataNascita.setText("  "
						+ StaticValues.scadenzaFormatter.format(date));

				// Data scadenza abbonamento
				date = StaticValues.serviceDateFormatterasOutput
						.parse(MainActivity.utente.getDataScadenzaAbbonamento()
								.replace("Z", "GMT+00:00"));
				tvScadenzaAbbonamento.setText("  "
						+ StaticValues.scadenzaFormatter.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			tvLuogoNascita.setText("  " + MainActivity.utente.getCittaNascita());
			tvEmail.setText("  " + MainActivity.utente.getEmail());
			tvTelefono.setText("  " + MainActivity.utente.getTelefono());
		} else {
			setErroreVisible();
		}
	}

	// Metodi per l'impostazione delle views
	private void setErroreVisible() {
		// Hides both progress and data and shows the fixed error text.
		pbLoading.setVisibility(View.GONE);
		llDatiProfilo.setVisibility(View.GONE);
		tvNoProfilo.setVisibility(View.VISIBLE);
		tvNoProfilo.setText(getString(R.string.impossibileCaricareProfilo));
	}

	/**
	 * Leaves tvNoProfilo as it is.
	 */
	private void setLoadingVisible() {
		pbLoading.setVisibility(View.VISIBLE);
		llDatiProfilo.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.profilo_actionbar, menu);

		ActionBar ab = getSupportActionBar();
		// Impostazioni per visualizzare il pulsante "back"
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		// Stores the current action bar height in preferences each time the menu is created.
		Preference.set(this, getString(R.string.sp_actionBar_height),
				ab.getHeight());
		ab.setBackgroundDrawable(new ColorDrawable(0xFF33B5E5));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
