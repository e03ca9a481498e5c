/*
 * Shows a Ciro point's name and its current car and van counts, and can start navigation to it.
 * The point is looked up in CiroPoints.CIRO_POINTS_MAP by an id read from a string extra, and
 * onCreate sends that id with the current time to ATCheckDispoVetture while progress bars are
 * shown. On return code 0 the callback takes the counts from the looked-up point, not from the
 * task result, and setInfoVisible swaps the bars for coloured counts. Any other code shows the
 * result's second entry as a toast.
 */
package it.alrania.ciro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import it.alrania.ciro.CiroPoints;
import it.alrania.ciro.R;
import it.alrania.ciro.asynctask.ATCheckDispoVetture;
import it.alrania.ciro.data.StaticValues;
import it.alrania.ciro.utils.Intents;
import it.alrania.ciro.utils.Net;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PuntoCiroInfoActivity extends MySherlockActivity {

	/**
	 * Stays -1 when the intent carries no id extra, and is still sent to the task as "-1" in that
	 * case.
	 */
	private int puntoCiroId = -1;
	private CiroPoints.CiroPoint puntoCiro = null;

	private TextView tvIndirizzo;
	private ProgressBar pbCar, pbVan;
	private ImageView ivCar, ivVan;
	private TextView tvCar, tvVan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puntociroinfo);

		tvIndirizzo = (TextView) findViewById(R.id.tvIndirizzo);
		tvCar = (TextView) findViewById(R.id.tvCar);
		tvVan = (TextView) findViewById(R.id.tvVan);
		pbCar = (ProgressBar) findViewById(R.id.pbCar);
		pbVan = (ProgressBar) findViewById(R.id.pbVan);
		ivCar = (ImageView) findViewById(R.id.ivCar);
		ivVan = (ImageView) findViewById(R.id.ivVan);

		Intent intent = getIntent();
		if (intent.hasExtra(getString(R.string.extra_puntoCiroId))) {
			// The extra must hold a decimal string; a non-numeric value makes parseInt throw and
			// ends onCreate.
			puntoCiroId = Integer.parseInt(intent
					.getStringExtra(getString(R.string.extra_puntoCiroId)));

			// An id missing from the map leaves puntoCiro null, which the callback, the address
			// line and the navigation button all check for.
			puntoCiro = CiroPoints.CIRO_POINTS_MAP.get(puntoCiroId);

		}
		// Aggiorno il grafico relativo auto e van
		final String checkDisponibilitaSaParams[];

		Calendar calendar = Calendar.getInstance();
		Date partenza = calendar.getTime();

		String dataPartenza = StaticValues.serviceDateFormatterasInput
				.format(partenza);
		// Parameter order: a fixed "0", the point id as text, then the current time formatted by
		// serviceDateFormatterasInput.
		checkDisponibilitaSaParams = new String[] {
				"0", "" + puntoCiroId,
				dataPartenza };

		if (Net.isOnline(getApplicationContext())) {
			new ATCheckDispoVetture() {

				// method to define in waited activity
				@Override
				public void checkDisponibilitaCallback(
						ArrayList<String> retValue) {
					if (retValue.size() == 0) {
						// C'è stato un errore durante l'esecuzione del task
						Toast.makeText(getApplicationContext(),
								getString(R.string.errore_no_server),
								Toast.LENGTH_SHORT).show();
					} else if (retValue.get(0).equals(StaticValues.TIMEOUT_ERROR)) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.errore_no_server),
								Toast.LENGTH_SHORT).show();
					} else {
						// Operazione a buon fine, controllo il
						// return_code
						if (Integer.parseInt(retValue.get(0)) == 0) {
							// Operazione a buon fine
							// The counts come from puntoCiro, not from retValue, so without
							// puntoCiro in the map the progress bars stay.
							if (puntoCiro == null)
								return;
							tvCar.setText("" + puntoCiro.getAuto());
							tvVan.setText("" + puntoCiro.getVan());
							setInfoVisible();
						} else {
							// A non-zero code reads retValue.get(1) as the message to show, so the
							// result must have a second entry in this case.
							Toast.makeText(getApplicationContext(),
									retValue.get(1), Toast.LENGTH_LONG).show();
							// TODO: impostare la GUI per indicare il problema
							// ripetere il calcolo cliccando sulla row
						}
					}
				}
			}.execute(checkDisponibilitaSaParams);

		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.erroreNoConnessione), Toast.LENGTH_SHORT)
					.show();
		}
		// Runs for both branches, so when offline the bars stay visible because no callback will
		// ever replace them.
		setProgressBarVisible();

		if (puntoCiro != null) {
			tvIndirizzo.setText(puntoCiro.getNome());
		}

		Button bPortamiQui = (Button) findViewById(R.id.bPortamiQui);
		bPortamiQui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Navigation uses puntoCiro's coordinates, so without it nothing starts.
				if (puntoCiro == null)
					return;
				// The point's latitude and longitude are passed as strings, with "w" as the third
				// argument.
				Intent intent = Intents.getIntentNavigator(
						String.valueOf(puntoCiro.getLat()),
						String.valueOf(puntoCiro.getLng()), "w");
				startActivity(intent);
			}
		});

	}

	private void setProgressBarVisible() {
		pbCar.setVisibility(View.VISIBLE);
		pbVan.setVisibility(View.VISIBLE);

		tvCar.setVisibility(View.GONE);
		tvVan.setVisibility(View.GONE);
	}

	/**
	 * Requires puntoCiro to be non-null; the only caller checks this first.
	 */
	private void setInfoVisible() {
		int numeroCar = puntoCiro.getAuto();
		int numeroVan = puntoCiro.getVan();

		pbCar.setVisibility(View.GONE);
		pbVan.setVisibility(View.GONE);

		tvCar.setVisibility(View.VISIBLE);
		tvVan.setVisibility(View.VISIBLE);

		// Imposto i numeri
		tvCar.setText("" + numeroCar);
		tvVan.setText("" + numeroVan);

		// Modifico l'icona e il testo a seconda del numero di
		// veicoli presenti
		if (numeroCar > 0) {
			ivCar.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_car_blu));
			tvCar.setTextColor(getResources().getColor(R.color.blu));
		} else {
			ivCar.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_car_arancio));
			tvCar.setTextColor(getResources().getColor(R.color.arancio));
		}

		if (numeroVan > 0) {
			ivVan.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_van_blu));
			tvVan.setTextColor(getResources().getColor(R.color.blu));
		} else {
			ivVan.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_van_arancio));
			tvVan.setTextColor(getResources().getColor(R.color.arancio));
		}
	}
}
