/*
 * Profile form that lets the user change phone number, password or both, checks the input locally
 * and sends the change to the server. On Continue the fields are read and each part is checked and
 * flagged. Any part not being changed is filled from stored preferences, so the request always
 * carries a phone and a password. While the request runs, the buttons are swapped for a progress
 * bar. On a "0" reply the new phone and password are saved to preferences and the activity closes.
 */
package it.alrania.ciro.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import it.alrania.ciro.R;
import it.alrania.ciro.asynctask.ATEditProfile;
import it.alrania.ciro.data.StaticValues;
import it.alrania.ciro.utils.LogCustom;
import it.alrania.ciro.utils.Net;
import it.alrania.ciro.utils.Preference;

import java.util.ArrayList;

public class ModificaProfiloActivity extends SherlockActivity {

	EditText etTelefono, etPassword, etNuovaPassword, etNuovaPasswordConferma;
	Button bContinua, bAnnulla;
	ProgressBar pbLoading;
	/**
	 * Fields rather than locals, because the request callback reads telefono and nuovaPassword
	 * after onClick has returned.
	 */
	String telefono, password, nuovaPassword, nuovaPasswordConferma;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifica_profilo);

		etTelefono = (EditText) findViewById(R.id.etTelefono);
		etPassword = (EditText) findViewById(R.id.etVecchiaPassword);
		etNuovaPassword = (EditText) findViewById(R.id.etNuovaPassword);
		etNuovaPasswordConferma = (EditText) findViewById(R.id.etNuovaPasswordConferma);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

		bContinua = (Button) findViewById(R.id.bContinua);
		bContinua.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {		
				// Both flags start false; a request is sent only if at least one of them ends up
				// true.
				boolean modificaPassword=false, modificaTelefono=false;

				telefono = etTelefono.getText().toString();
				password = etPassword.getText().toString();
				nuovaPassword = etNuovaPassword.getText().toString();
				nuovaPasswordConferma = etNuovaPasswordConferma.getText().toString();

				LogCustom.i("modifica","telefono: "+telefono);

				//Se non sono stati inseriti valori 
				if(telefono.length()==0 && password.length()==0 && nuovaPassword.length()==0){
					// The confirmation field is not part of this test, so filling in only that
					// field counts as empty input.
					Toast.makeText(v.getContext(), getString(R.string.errore_campi_vuoti), Toast.LENGTH_SHORT).show();
					modificaPassword=false;
					modificaTelefono=false;

				} else {
					//Verifica campo telefono
					if(telefono.length() == 0){
						//L'utente non ha toccato il campo telefono.
						telefono = Preference.getString(getApplicationContext(), getString(R.string.sp_telefono), "");
						modificaTelefono=false;
					} else if(verificaTelefono(telefono)){
						modificaTelefono=true;
					}

					//Verifica campo password
					if(password.length()==0 && nuovaPassword.length()==0){
						//l'utente non ha toccato i campi password.
						password=Preference.getString(v.getContext(), getString(R.string.sp_password), "");
						modificaPassword=false;

					} else if (password.length() == 0 && nuovaPassword.length() > 0){
						//L'utente ha inserito la nuova password ma non la vecchia
						Toast.makeText(v.getContext(), getString(R.string.errore_inserisci_vecchia_password), Toast.LENGTH_SHORT).show();
						modificaPassword=false;

					} else if (password.length()>0 && nuovaPassword.length()==0){
						//L'utente ha inserito la vecchia password ma non la nuova
						Toast.makeText(v.getContext(), getString(R.string.errore_inserisci_nuova_password), Toast.LENGTH_SHORT).show();
						modificaPassword=false;

					} else if(password.length()>0 && nuovaPassword.length()>0) {
						//L'utente ha inserito dei valori in entrambi i campi
						modificaPassword = verificaPassword(password, nuovaPassword, nuovaPasswordConferma);
					}
				}


				// Each part is judged on its own, so a valid phone still goes through even when
				// the password change was rejected.
				if(modificaPassword || modificaTelefono){
					if(Net.isOnline(getApplicationContext())){
						// An unchanged part is replaced by its stored value. For example, a valid
						// new phone with a rejected password sends the new phone together with the
						// stored password.
						if(!modificaPassword) nuovaPassword = Preference.getString(getApplicationContext(), getString(R.string.sp_password), "");
						if(!modificaTelefono)telefono = Preference.getString(getApplicationContext(), getString(R.string.sp_telefono), "");

						// Request parameters: a leading "1", the stored user id, the phone and the
						// password.
						String[] ATEditProfileParams = {
								String.valueOf(1),
								Preference.getString(getApplicationContext(), getString(R.string.sp_idUtente), ""),
								telefono,
								nuovaPassword
						};

						new ATEditProfile() {

							@Override
							public void editProfileCallback(ArrayList<String> retValue) {
								if(retValue.size()==0 || retValue.get(0).equals(StaticValues.TIMEOUT_ERROR)){
									Toast.makeText(getApplicationContext(), getString(R.string.errore_no_server), Toast.LENGTH_SHORT).show();
									setButtonVisible();
								} else {
									// "0" is success; any other code shows the server message from
									// the second element.
									if(retValue.get(0).equals("0")){
										setButtonVisible();
										Toast.makeText(getApplicationContext(), getString(R.string.parametri_modificati), Toast.LENGTH_LONG).show();

										// Preferences are written only after a "0" reply, using
										// the same phone and password that were sent.
										Preference.set(
												getApplicationContext(), 
												getString(R.string.sp_telefono), 
												telefono);

										Preference.set(
												getApplicationContext(), 
												getString(R.string.sp_password), 
												nuovaPassword);

										finish();

									} else {
										Toast.makeText(getApplicationContext(), retValue.get(1), Toast.LENGTH_LONG).show();
										setButtonVisible();
									}
								}
							}
						}.execute(ATEditProfileParams);

						// Hides the buttons once the request has started; every branch of the
						// callback calls setButtonVisible to bring them back.
						setButtonInvisible();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.erroreNoConnessione), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		
		bAnnulla = (Button)findViewById(R.id.bAnnulla);
		bAnnulla.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/*
	 * Aggiorno la visualizzazione dei pulsanti
	 */
	private void setButtonVisible(){
		bContinua.setVisibility(View.VISIBLE);
		bAnnulla.setVisibility(View.VISIBLE);
		pbLoading.setVisibility(View.GONE);
	}

	protected void setButtonInvisible(){
		bContinua.setVisibility(View.GONE);
		bAnnulla.setVisibility(View.GONE);
		pbLoading.setVisibility(View.VISIBLE);
	}

	protected boolean verificaTelefono(String tel) {
		// The pattern accepts an optional leading minus followed by one or more digits only. For
		// example, "3331234567" passes, while "333 1234567" and "+393331234567" fail.
		if(tel.matches("-?\\d+")==false)
			Toast.makeText(this, getString(R.string.errore_formato_telefono), Toast.LENGTH_SHORT).show();
		return(tel.matches("-?\\d+"));
	}

	protected boolean verificaPassword(String p_vecchia, String p_nuova, String p_conferma){
		boolean vecchia_ok, nuova_ok;

		// The old password is compared with the one held in preferences, not checked with the
		// server.
		if(p_vecchia.equals(Preference.getString(this, getString(R.string.sp_password), ""))){
			vecchia_ok=true;
		} else {
			vecchia_ok=false;
			Toast.makeText(this, getString(R.string.errore_password), Toast.LENGTH_SHORT).show();
		}

		// Both checks always run, so a wrong old password and a bad new one each show their own
		// toast. For example, "abc1234" (7 characters) fails on length even when the confirmation
		// matches.
		if(p_nuova.length() >= 8 && p_nuova.equals(p_conferma)){
			nuova_ok=true;
		} else {
			nuova_ok=false;
			if(p_nuova.length() < 8)
				Toast.makeText(this, getString(R.string.errore_numero_caratteri), Toast.LENGTH_SHORT).show();
			else if (!p_nuova.equals(p_conferma))
				Toast.makeText(this, getString(R.string.errore_password_diverse), Toast.LENGTH_SHORT).show();
		}

		if(vecchia_ok && nuova_ok)return true; 
		else return false;
	}

	/*
	 * ActionBar
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		getSupportMenuInflater().inflate(R.menu.profilo_actionbar, menu);

		ActionBar mSupportActionBar = getSupportActionBar();
		mSupportActionBar.setDisplayShowHomeEnabled(false);
		mSupportActionBar.setDisplayHomeAsUpEnabled(true);
		// Saves the action bar height under the same preference key that MainActivity writes.
		Preference.set(this, getString(R.string.sp_actionBar_height), mSupportActionBar.getHeight());
		mSupportActionBar.setBackgroundDrawable(new ColorDrawable(0xff33b5e5));
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		//Tornare alla homepage
		case android.R.id.home:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}


}
