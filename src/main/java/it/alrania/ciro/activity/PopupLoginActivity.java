/*
 * Shows a small login window pinned under the action bar, or jumps straight to the profile screen
 * when a user is already logged in. A click on the login button checks that both fields are
 * filled, then runs ATLogin in the background, hiding the fields and showing a spinner until its
 * callback arrives. The callback reads a status code from the first element of the result. Code 0
 * stores the profile in preferences and closes the popup; codes 7 and 41 restore the form with a
 * toast. The registration link opens a dialog whose message contains clickable links.
 */
package it.alrania.ciro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import it.alrania.ciro.R;
import it.alrania.ciro.Utente;
import it.alrania.ciro.asynctask.ATLogin;
import it.alrania.ciro.data.StaticValues;
import it.alrania.ciro.utils.LogCustom;
import it.alrania.ciro.utils.Preference;

import java.util.ArrayList;

public class PopupLoginActivity extends Activity {
	@SuppressWarnings("unused")
	private static final String tag = PopupLoginActivity.class.getSimpleName();
	
	LinearLayout llCampiLogin;
	ProgressBar pbLoading;
	Button bLogin;
	EditText etEmail, etPassword;
	TextView tvRegistrazione;
	boolean prenotazioneInCorso = false;

	/**
	 * setFinishOnTouchOutside exists only from Honeycomb on, and the version check below keeps
	 * older devices from calling it.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			setTheme(android.R.style.Theme_Dialog);
		} else {
			this.setFinishOnTouchOutside(true);
		}
		
		Intent calling_intent = getIntent();

		// The flag stays false unless the caller passes the extra. When it is true, a successful
		// login only closes the popup and returns to the booking flow, instead of opening the
		// profile screen.
		if (calling_intent.hasExtra(getString(R.string.extra_prenotazioneInCorso))) {
			prenotazioneInCorso = calling_intent.getBooleanExtra(getString(R.string.extra_prenotazioneInCorso), true);
		}

		//get actionbar height from sharedPreferences
		int paddingTop = Preference.getInt(this, getString(R.string.sp_actionBar_height), 0);
			
		//open layout below actionBar
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.x = 0;
		// Shifts the window down by the stored action bar height so it opens below the bar. If no
		// height has been saved, the default of 0 places it at the very top edge.
		lp.y = paddingTop;
		lp.gravity = Gravity.TOP;

		// Check if user is already logged, if so go to profile page!
		if (!StaticValues.isLogged(this)) {
			setContentView(R.layout.activity_popup_login);

			llCampiLogin = (LinearLayout) findViewById(R.id.llCampiLogin);
			pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

			bLogin = (Button) findViewById(R.id.bLogin);
			bLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The fields are stored on the activity, so the login callback later reads the
					// same email and password that were sent.
					etEmail = (EditText) findViewById(R.id.etEmail);
					etPassword = (EditText) findViewById(R.id.etPassword);

					// Both fields must be non-empty before a request is sent; otherwise only the
					// login_error toast appears.
					if (etEmail.getText().length()!=0 && etPassword.getText().length()!=0) {
						String[] loginParams = {"1",etEmail.getText().toString(),etPassword.getText().toString()};
						new ATLogin() {
							@Override
							public void loginCallback(ArrayList<String> retValue){
								LinearLayout llCampiLogin = (LinearLayout) findViewById(R.id.llCampiLogin);
								ProgressBar pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
								
								// An empty result list or the timeout marker means no server
								// reply. In that case the form is shown again so the user can
								// retry.
								if(retValue.size()==0 || retValue.get(0).equals(StaticValues.TIMEOUT_ERROR)) {
				    				Toast.makeText(getApplicationContext(), getString(R.string.erroreNoConnessione), Toast.LENGTH_SHORT).show();
				    				llCampiLogin.setVisibility(View.VISIBLE);
				    				pbLoading.setVisibility(View.INVISIBLE);
				    			} else {

									// retValues contiene contiene in posizione 0 id_ret e, se id_ret è 0, id_user e
									// gli altri dati utente, altrimenti in posizione 1 il messaggio di errore
									switch (Integer.parseInt(retValue.get(0))) {
									// Success is the only path that finishes the activity.
									case 0:
										// setto le preferences con i dati utente
										Utente utenteLoggato = MainActivity.utente;
										
										// The profile is built from MainActivity.utente plus the
										// password and email typed here. The user id is turned
										// into a String by concatenating it with "".
										Preference.setProfilePreferences(getApplicationContext(), utenteLoggato.getNome(), utenteLoggato.getCognome(),
												etPassword.getText().toString(), utenteLoggato.getDataNascita(), utenteLoggato.getCittaNascita(),
												etEmail.getText().toString(), utenteLoggato.getTelefono(), utenteLoggato.getDataScadenzaAbbonamento(), ""+utenteLoggato.getIdUtente());

										if(! prenotazioneInCorso){
											// passo a profileActivity
											Intent intent = new Intent(getApplicationContext(), ProfiloActivity.class);
											startActivity(intent);
										}

										finish();
										break;

									// Codes 41 and 7 are handled identically: the fixed error text
									// is followed by the server message in element 1.
									case 41:
										// Se user/password non corrette -> visualizza errore
										llCampiLogin.setVisibility(View.VISIBLE);
										pbLoading.setVisibility(View.GONE);
										Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.error_login_7_41)
												+ retValue.get(1),Toast.LENGTH_LONG).show();
										break;

									case 7:
										// Se user/password non corrette -> visualizza errore
										llCampiLogin.setVisibility(View.VISIBLE);
										pbLoading.setVisibility(View.GONE);
										Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.error_login_7_41)
												+ retValue.get(1), Toast.LENGTH_LONG).show();
										break;
									}
				    			}
							}
						}.execute(loginParams);
						
						// Rendo invisibile il contenuto, visibile il loader finchè non arriva risposta dal server
						llCampiLogin.setVisibility(View.INVISIBLE);
						// Runs right after the task starts, before any reply arrives. Every
						// failure branch in the callback reverses it.
						pbLoading.setVisibility(View.VISIBLE);
					}else{
						// se ci sono campi vuoti
						Toast.makeText(getApplicationContext(), R.string.login_error, Toast.LENGTH_SHORT).show();
					}
				}
			});

			tvRegistrazione = (TextView) findViewById(R.id.tvRegistrazione);

			tvRegistrazione.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialogRegistrazione();
				}
			});

		} else {
			// An already logged-in user never sees the form; the profile opens and the popup
			// closes.
			Intent intent = new Intent(getApplicationContext(), ProfiloActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@SuppressLint("InlinedApi")
	private void showDialogRegistrazione(){
		LogCustom.d(tag, "showDialogRegistrazione");
		
		SpannableString msg = new SpannableString(getString(R.string.registrazioneMessage));
		// Linkify.ALL turns web addresses, emails, phone numbers and map addresses in the message
		// into links.
		Linkify.addLinks(msg, Linkify.ALL);

		android.app.AlertDialog.Builder builder;
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(this);
		} else {
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		}

		//alert dialog yes button
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

			// The listener does nothing, so the button only closes the dialog.
			@Override
			public void onClick(DialogInterface dialog, int id) {}});

		builder.setTitle(getString(R.string.registrazione));
		builder.setMessage(msg);

		AlertDialog dialog = builder.create();
		// The message view is looked up after show(), once the dialog content exists.
		// LinkMovementMethod is what makes the linkified text respond to taps.
		dialog.show();

		((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}
}
