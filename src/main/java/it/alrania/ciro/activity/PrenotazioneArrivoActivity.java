package it.alrania.ciro.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import it.alrania.ciro.CiroPoints;
import it.alrania.ciro.R;
import it.alrania.ciro.asynctask.ATCheckDispoColonnine;
import it.alrania.ciro.asynctask.ATCheckUser;
import it.alrania.ciro.asynctask.ATPrenota;
import it.alrania.ciro.data.StaticValues;
import it.alrania.ciro.utils.LogCustom;
import it.alrania.ciro.utils.Net;
import it.alrania.ciro.utils.Preference;
import it.alrania.ciro.utils.TimePickerFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PrenotazioneArrivoActivity extends MySherlockFragmentActivity {
	Button bConferma;
	ProgressBar pbLoading;
	private TextView tvVeicolo, tvPartenza, tvOraPartenza, tvDataPartenza;
	private Spinner sArrivo;
	private String puntoArrivo = "", idPresaPartenza;
	ArrayList<String> listaNomiPuntiCiro = new ArrayList<String>();
	ArrayList<Integer> listaIdPuntiCiro = new ArrayList<Integer>();
	private Calendar arrivo = Calendar.getInstance();
	private Button bOraArrivo;
	private String puntoPartenza = "", veicolo = "";
	private String idVettura;
	private long tempo_partenza = 0;
	private int id_puntoPartenza, id_puntoArrivo;
	Calendar partenza = Calendar.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prenotazione_arrivo);
		
		// Get the extras passed by the calling activity
		Intent intent = getIntent();

		// Set chose values from starting activity
		puntoPartenza = intent.getStringExtra(getString(R.string.extra_partenza));
		veicolo = intent.getStringExtra(getString(R.string.extra_veicolo));
		tempo_partenza = intent.getLongExtra(getString(R.string.extra_tempo_partenza),0);
		id_puntoPartenza = intent.getIntExtra(getString(R.string.extra_id_puntoCiroPartenza),-1);
		idPresaPartenza = intent.getStringExtra(getString(R.string.extra_idPresaPartenza));
		idVettura = intent.getStringExtra(getString(R.string.extra_idVettura));
		
		tvVeicolo = (TextView) findViewById(R.id.tvVeicolo);
		tvPartenza = (TextView) findViewById(R.id.tvPartenza);
		tvOraPartenza = (TextView) findViewById(R.id.tvOraPartenza);
		tvDataPartenza = (TextView) findViewById(R.id.tvDataPartenza);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

		tvVeicolo.setText(veicolo);
		tvPartenza.setText(puntoPartenza);
		partenza.setTimeInMillis(tempo_partenza);
		tvOraPartenza.setText(StaticValues.timeFormatter.format(partenza.getTime()));
		tvDataPartenza.setText(StaticValues.dateFormatter.format(partenza.getTime()));
		
		//set time and date to 0
		arrivo.clear();

		sArrivo = (Spinner) findViewById(R.id.spinnerArrivo);
		populateSpinnerList();

		// Creating adapter for spinnerArrivo
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listaNomiPuntiCiro);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sArrivo.setAdapter(spinnerArrayAdapter);
		sArrivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				puntoArrivo = listaNomiPuntiCiro.get(position);
				id_puntoArrivo = listaIdPuntiCiro.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			} 
		});
		
		oraArrivoListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view,int hourOfDay, int minute) {
				Calendar arrivo_temp = Calendar.getInstance();
				
				//nel caso sia stato selezionato solo l'ora assumo che sia stata selezionata la data della partenza
				arrivo_temp.set(partenza.get(Calendar.YEAR), partenza.get(Calendar.MONTH), partenza.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
				//un'ora che precede la partenza di 22 ore o piu' e' dopo la mezzanotte: cade nel giorno dopo, entro le 2 ore
				if (tempo_partenza - arrivo_temp.getTimeInMillis() >= 22 * 60 * 60 * 1000L)
					arrivo_temp.add(Calendar.DAY_OF_MONTH, 1);
				if (verificaTempoArrivo(tempo_partenza, arrivo_temp.getTimeInMillis())){
					updateTime(hourOfDay, minute, bOraArrivo);
					arrivo.set(arrivo_temp.get(Calendar.YEAR), arrivo_temp.get(Calendar.MONTH), arrivo_temp.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
				}
			}
		};
		// un time picker ricreato (dopo una rotazione) riprende listener e ora di partenza
		TimePickerFragment oraArrivo = (TimePickerFragment) getSupportFragmentManager().findFragmentByTag("Seleziona l'ora");
		if (oraArrivo != null) {
			oraArrivo.setListener(oraArrivoListener);
			oraArrivo.inizializzaOra(partenza);
		}
		
		//button del timePicker
		bOraArrivo = (Button) findViewById(R.id.bOraArrivo); 
		bOraArrivo.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showTimeDialog(oraArrivoListener);
			}
		});
		
		bConferma = (Button) findViewById(R.id.bConferma);
		bConferma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (verificaTempoArrivo(tempo_partenza, arrivo.getTimeInMillis()) && StaticValues.isLogged(getApplicationContext())) {
					checkUserCredentials();
				}
			}
		});
		
		// Inizializza il testo del bottone con l'ora di partenza
		updateTime( partenza.get(Calendar.HOUR_OF_DAY), partenza.get(Calendar.MINUTE),
					bOraArrivo);
	}
	
	// verifica le preference relative a user per non far richiedere il login
	private void checkUserCredentials() {
		String[] loginParams = { "1",
								 Preference.getString(getApplicationContext(), getApplicationContext().getString(R.string.sp_email), ""), 
								 Preference.getString(getApplicationContext(), getApplicationContext().getString(R.string.sp_password), "") 
								};
		setButtonInvisible();
		
		new ATCheckUser(){

			@Override
			public void checkUserCallback(ArrayList<String> retValue) {
				if (retValue.size() > 0) {
					// riattiva il pulsante
					setButtonVisible();
					// user/password errati (cancellare preference e tornare al main page)
					if (retValue.get(0).equalsIgnoreCase(StaticValues.TIMEOUT_ERROR)) {
						Toast.makeText(getApplicationContext(),getApplicationContext().getResources().getString(R.string.error_login_7_41)
								+ retValue.get(0) + " - RIPROVARE",Toast.LENGTH_LONG).show();
					} else {
						// fai comparire una toast per informare l'utente dell'errore
						Toast.makeText(getApplicationContext(),
								getApplicationContext().getResources().getString(R.string.error_login_7_41)
								 + retValue.get(0),
								Toast.LENGTH_LONG).show();
						// elimina il profilo dalle preference
						Preference.deleteProfilePreferences(getApplicationContext());
						// fai tornare l'utente al main page
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				} else {

					// user/password corretti (verifico le prese all'arrivo, poi prenoto)
					verificaPreseArrivo();
				}
				
			}
		}.execute(loginParams);
	}
	
	// Verifica che al punto di arrivo ci sia una presa libera all'ora di arrivo, poi prenota
	private void verificaPreseArrivo(){
		String[] checkDispoColonnineParams = { "0", "" + id_puntoArrivo,
				StaticValues.serviceDateFormatterasInput.format(arrivo.getTime()), idPresaPartenza };
		new ATCheckDispoColonnine() {
			@Override
			public void checkDispoColonnineCallback(ArrayList<String> retValue) {
				if(retValue.size()==0 || retValue.get(0).equals(StaticValues.TIMEOUT_ERROR)) {
					Toast.makeText(getApplicationContext(), getString(R.string.errore_no_server), Toast.LENGTH_SHORT).show();
					setButtonVisible();
				} else if (retValue.get(0).equals("0")) {
					prenota();
				} else {
					Toast.makeText(getApplicationContext(), retValue.get(1), Toast.LENGTH_LONG).show();
					setButtonVisible();
				}
			}
		}.execute(checkDispoColonnineParams);
	}

	//Effettua la prenotazione
	private void prenota(){
		if(Net.isOnline(getApplicationContext())){
			// Converto i tempi nel formato del servizio
			Calendar partenza = Calendar.getInstance();
			partenza.setTimeInMillis(tempo_partenza);
			String dataPartenza = StaticValues.serviceDateFormatterasInput.format(partenza.getTime());
			String dataArrivo = StaticValues.serviceDateFormatterasInput.format(arrivo.getTime());
			// Prelevo l'id utente dalle Preferences
			String idUtente = Preference.getString(getApplicationContext(), getString(R.string.sp_idUtente), "");
			
			//get id_tipo_vettura
			String idTipoVettura;
			if(veicolo.equals(getString(R.string.auto))){
				idTipoVettura = StaticValues.JSON_INTEGER_ID_TIPOLOGIA_ZOE + "";
			}else{
				idTipoVettura = StaticValues.JSON_INTEGER_ID_TIPOLOGIA_KANGOO + "";
			}
				
			LogCustom.i("PrenotazioneArrivo", "idTipoVettura: " + idTipoVettura + "veicolo " + veicolo);
			// Setup dei parametri di richiesta
			String ATPrenotaParams[] = { String.valueOf(0), 
					dataPartenza, dataArrivo,
					idUtente, "" + id_puntoPartenza, "" + id_puntoArrivo, idTipoVettura
					
			};
			// Esecuzione Async del servizio di prenotazione
			new ATPrenota() {
				@Override
				public void prenotaCallback(ArrayList<String> retValue) {
					if(retValue.size()==0 || retValue.get(0).equals(StaticValues.TIMEOUT_ERROR)) {
	    				Toast.makeText(getApplicationContext(), getString(R.string.errore_no_server), Toast.LENGTH_SHORT).show();
	    				setButtonVisible();
	    			} else {
						if (retValue.get(0).equals("0")) {
							// Se è andato tutto bene passo al riepilogo
							Intent intent = new Intent(getApplicationContext(), RiepilogoActivity.class);
							intent.putExtra(getString(R.string.extra_veicolo), veicolo);
							intent.putExtra(getString(R.string.extra_partenza), puntoPartenza);
							intent.putExtra(getString(R.string.extra_arrivo), puntoArrivo);
							intent.putExtra(getString(R.string.extra_tempo_partenza), tempo_partenza);
							intent.putExtra(getString(R.string.extra_tempo_arrivo), arrivo.getTimeInMillis());
							intent.putExtra(getString(R.string.extra_id_puntoCiroPartenza), id_puntoPartenza);
							startActivity(intent);
				            setButtonVisible();
						} else {
							Toast.makeText(getApplicationContext(), retValue.get(1), Toast.LENGTH_LONG).show();
							setButtonVisible();
						}
					}
				}
			}.execute(ATPrenotaParams);
			setButtonInvisible();
		}else{
			setButtonVisible();
			Toast.makeText(getApplicationContext(), getString(R.string.erroreNoConnessione), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void setButtonVisible() {
		bConferma.setVisibility(View.VISIBLE);
		pbLoading.setVisibility(View.GONE);
	}

	protected void setButtonInvisible() {
		bConferma.setVisibility(View.GONE);
		pbLoading.setVisibility(View.VISIBLE);
	}

	private void populateSpinnerList() {
		for (int i = 0; i < CiroPoints.CIRO_POINTS.size(); i++) {
			listaNomiPuntiCiro.add(CiroPoints.CIRO_POINTS.get(i).getNome());
			listaIdPuntiCiro.add(CiroPoints.CIRO_POINTS.get(i).getId());
		}
	}
	
	/*
	 * Verifica che l'orario di arrivo sia successivo alla partenza e
	 * non più di 2 ore dopo di essa
	 */
	private boolean verificaTempoArrivo(long partenza, long arrivo) {
		// Verifiche
		boolean risultato = true;
		if (arrivo > partenza) {
			int durataMinuti = (int) ((arrivo - partenza) / (60 * 1000));
			if (durataMinuti <= 2 * 60) {
					risultato = true;
			} else {
				// Se si cerca di prenotare oltre 2 ore dalla 'partenza'
				Toast.makeText(getApplicationContext(), R.string.errore_tempo_2ore, Toast.LENGTH_LONG).show();
				risultato = false;
			}
		} else {
			// Se si cerca di prenotare un'ora non successiva alla 'partenza'
			Toast.makeText(getApplicationContext(), R.string.errore_tempo_precedente2 , Toast.LENGTH_LONG).show();
			risultato = false;
		}
		return risultato;
	}
	
	/*
	 * ----------------------------------------------------------
	 * ----------------------------------------------------------
	 * Funzioni relative al timePickerDialog
	 * ----------------------------------------------------------
	 * ----------------------------------------------------------
	 */
	
	private TimePickerDialog.OnTimeSetListener oraArrivoListener;
	
	protected void showTimeDialog(TimePickerDialog.OnTimeSetListener listener) {
		FragmentManager fm = getSupportFragmentManager();
		TimePickerFragment newFragment = new TimePickerFragment(listener);
		newFragment.inizializzaOra(partenza);
		newFragment.show(fm, "Seleziona l'ora");
	}

	/*
	 * Aggiorna l'text del bottone
	 */
	private void updateTime(int hour, int minute, Button b) {
		
		DecimalFormat df = new DecimalFormat("#00.###");
		df.setDecimalSeparatorAlwaysShown(false);
		
		b.setText(new StringBuilder().append(df.format(hour)).append(":")
				.append(df.format(minute)));
	}
	
	/*
	 * Aggiorna il testo del bottone in base al tempo specificato più 15 minuti
	 * @param tempo	il tempo in cui impostare il testo
	 * @param b	il bottone a cui impostare il testo
	 */
	private void setTime(Calendar tempo, Button b){
		tempo.add(Calendar.MINUTE, 15);
		
		DecimalFormat df = new DecimalFormat("#00.###");
		df.setDecimalSeparatorAlwaysShown(false);
		
		b.setText(new StringBuilder().append(df.format(tempo.get(Calendar.HOUR_OF_DAY))).append(":")
				.append(df.format(tempo.get(Calendar.MINUTE))));
	}

}
