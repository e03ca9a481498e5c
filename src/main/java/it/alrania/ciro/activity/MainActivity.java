/*
 * Home screen that sends each of its six buttons to another activity and keeps the action-bar
 * login icon in step with the login state. The booking, points-list and reservations buttons first
 * check Net.isOnline and show the no-connection toast instead of navigating. The credits, support
 * and info buttons open their screens directly. The menu is kept in a field when the action bar is
 * built, so onResume can refresh the login icon after the user returns from another screen.
 */
package it.alrania.ciro.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import it.alrania.ciro.Prenotazione;
import it.alrania.ciro.R;
import it.alrania.ciro.Utente;
import it.alrania.ciro.data.StaticValues;
import it.alrania.ciro.utils.Net;
import it.alrania.ciro.utils.Preference;

public class MainActivity extends SherlockActivity {

	/**
	 * Static, so it outlives any single instance of this activity; this class only sets it to null
	 * at start.
	 */
	public static Utente utente = null;
	
	public static Prenotazione prenotazione = null;
	
	/**
	 * Stays null until onCreateOptionsMenu runs, which is why onResume checks it before refreshing
	 * the icon.
	 */
	Menu menu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		Button bPrenota = (Button)findViewById(R.id.bPrenota);
		bPrenota.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Net.isOnline(getApplicationContext())){
					Intent intent = new Intent(getApplicationContext(), MappaActivity.class);
					startActivity(intent);
				} else
					Toast.makeText(getApplicationContext(), getString(R.string.erroreNoConnessione), Toast.LENGTH_SHORT).show();
			}
		});
		
		Button bPuntiCiro = (Button)findViewById(R.id.bPuntiCiro);
		bPuntiCiro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Net.isOnline(getApplicationContext())){
					Intent intent = new Intent(getApplicationContext(), ElencoActivity.class);
					startActivity(intent);
				} else
					Toast.makeText(getApplicationContext(), getString(R.string.erroreNoConnessione), Toast.LENGTH_SHORT).show();
			}
		});
		
		Button bCredits = (Button)findViewById(R.id.bCredits);
		bCredits.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), CreditsActivity.class);
				startActivity(intent);
			}
		});
		
		Button bAssistenza = (Button)findViewById(R.id.bAssistenza);
		bAssistenza.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), AssistenzaActivity.class);
				startActivity(intent);
			}
		});
		
		Button bPrenotazioni = (Button)findViewById(R.id.bPrenotazioni);
		bPrenotazioni.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				
				// Reservations need both a connection and a login. A logged-in user goes straight
				// to reservation management. Otherwise the login popup opens with the
				// in-progress-booking extra set to true.
				if(Net.isOnline(getApplicationContext())){
					if(StaticValues.isLogged(getApplicationContext())){
						Intent intent = new Intent(getApplicationContext(), GestionePrenotazioneActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getApplicationContext(), PopupLoginActivity.class);
						intent.putExtra(getString(R.string.extra_prenotazioneInCorso), true);
						startActivity(intent);
					}
				} else
					Toast.makeText(getApplicationContext(), getString(R.string.erroreNoConnessione), Toast.LENGTH_SHORT).show();
			}
		});
		
		Button bInfo = (Button)findViewById(R.id.bInfo);
		bInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onCreateOptionsMenu is not called again on resume, so the icon is refreshed here, for
		// example after logging in through PopupLoginActivity.
		if(menu != null) updateLoginIcon(menu);
	}
	
	/*
	 * ActionBar
	 */
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		this.menu = menu;
		getSupportMenuInflater().inflate(R.menu.base_actionbar, menu);
		
		ActionBar mSupportActionBar = getSupportActionBar();
		// Saves the action bar's current height in preferences under the height key, so it can be
		// read later through Preference.
		Preference.set(this, getString(R.string.sp_actionBar_height), mSupportActionBar.getHeight());
		mSupportActionBar.setDisplayUseLogoEnabled(true);
		mSupportActionBar.setIcon(R.drawable.header);
		mSupportActionBar.setTitle("");
		mSupportActionBar.setBackgroundDrawable(new ColorDrawable(0xff33b5e5));
		
		// Sets the icon for the first display; later changes come through onResume.
		updateLoginIcon(menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_login:
			if(Net.isOnline(getApplicationContext())){
				Intent intent = new Intent(getApplicationContext(), PopupLoginActivity.class);
				startActivity(intent);
			} else
				Toast.makeText(getApplicationContext(), getString(R.string.erroreNoConnessione), Toast.LENGTH_SHORT).show();
			break;
		}
		
		// Any other item, including one without a case here, gets the default handling.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Clears the title and condensed title so only the icon shows. The drawable is chosen from
	 * StaticValues.isLogged at the moment of the call.
	 */
	private void updateLoginIcon(Menu menu){
		MenuItem action_login = menu.findItem(R.id.action_login);
		action_login.setTitle("");
		action_login.setTitleCondensed("");
		if(StaticValues.isLogged(getApplicationContext())){
			action_login.setIcon(getResources().getDrawable(R.drawable.custom_button_login_loggato));	
		} else {
			action_login.setIcon(getResources().getDrawable(R.drawable.custom_button_login_nonloggato));
		}
	}
	
}
