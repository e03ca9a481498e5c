/*
 * Lets the user choose a departure time up to an hour ahead and a vehicle kind at one pickup
 * point, then passes the choice to the arrival screen. onCreate loads the point from the intent
 * and preselects whichever kind has a positive count; when neither has one, it asks the server
 * about availability for now. Each slider change sends a new availability request for the chosen
 * time. setProgressBarVisible shows spinners and disables Continue while a request is pending, and
 * a successful reply calls setVisibleButtons to redraw the counts and re-enable it.
 * ultimaRichiesta numbers the requests so only the latest reply is applied.
 */
package it.alrania.ciro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import it.alrania.ciro.CiroPoints;
import it.alrania.ciro.R;
import it.alrania.ciro.asynctask.ATCheckDispoVetture;
import it.alrania.ciro.data.StaticValues;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity is its own seek bar listener, registered in onCreate, so slider changes reach
 * onProgressChanged and onStopTrackingTouch below.
 */
public class PuntoCiroPrenotazioneActivity extends MySherlockActivity implements SeekBar.OnSeekBarChangeListener {

    private String tag = PuntoCiroPrenotazioneActivity.class.getSimpleName();

    /**
     * Slider maximum in minutes; with the 15-minute step it allows the positions 0, 15, 30, 45 and
     * 60.
     */
    private static final int MASSIMO_PRENOTAZIONE = 60;
    private static final int INTERVALLO = 15;
    /**
     * 15 × 60 × 1000 = 900,000 ms per step; at most 4 steps give 3,600,000, which stays within int
     * range before being added to a long.
     */
    private static final int INTERVALLO_IN_MILLIS = INTERVALLO * 60 * 1000;

    private TextView tvIndirizzo;
    private SeekBar bar;
    private TextView tvOre;
    private TextView tvNumeroCar;
    private TextView tvNumeroVan;
    private TextView tvCarDisponibile;
    private TextView tvCarNonDisponibile;
    private TextView tvVanDisponibile;
    private TextView tvVanNonDisponibile;
    private ImageView ivCar;
    private ImageView ivVan;
    private ProgressBar pbCar;
    private ProgressBar pbVan;
    private Button bContinua;
    private LinearLayout llBottoneAuto;
    private LinearLayout llBottoneVan;

    /**
     * Vehicle counts shown on the buttons; they are read from ciroPoint at start and again after
     * each successful availability reply.
     */
    private int numeroCar;
    private int numeroVan;
    /**
     * Empty means no kind is chosen; otherwise it holds the text of the auto or van string
     * resource, which Continue passes on as the vehicle extra.
     */
    private String veicoloSelezionato = "";
    private CiroPoints.CiroPoint ciroPoint;
    /**
     * Point id parsed from the intent extra and sent as the second request parameter.
     */
    private int puntoCiroSelezionato;
    /**
     * Number of whole 15-minute steps chosen on the slider, 0 to 4; used both for the label and
     * for the departure time.
     */
    int value = 0;
    /**
     * Number of the last availability request. Replies to older ones change nothing.
     */
    private int ultimaRichiesta = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_puntociroprenotazione);

        Intent intent = getIntent();
        if (intent.hasExtra(getString(R.string.extra_puntoCiroId))) {
            // The id arrives as a string extra and is parsed here; the code below reads ciroPoint
            // without a null check, so the extra must be present and must match a key in
            // CIRO_POINTS_MAP.
            puntoCiroSelezionato = Integer.parseInt(intent.getStringExtra(getString(R.string.extra_puntoCiroId)));
            ciroPoint = CiroPoints.CIRO_POINTS_MAP.get(puntoCiroSelezionato);
        }

        tvIndirizzo = (TextView) findViewById(R.id.tvIndirizzo);
        bar = (SeekBar) findViewById(R.id.seekBar);
        tvOre = (TextView) findViewById(R.id.tvOre);
        tvNumeroCar = (TextView) findViewById(R.id.tvNumeroCar);
        tvNumeroVan = (TextView) findViewById(R.id.tvNumeroVan);
        tvCarDisponibile = (TextView) findViewById(R.id.tvCarDisponibile);
        tvCarNonDisponibile = (TextView) findViewById(R.id.tvCarNonDisponibile);
        tvVanDisponibile = (TextView) findViewById(R.id.tvVanDisponibile);
        tvVanNonDisponibile = (TextView) findViewById(R.id.tvVanNonDisponibile);
        llBottoneAuto = (LinearLayout) findViewById(R.id.llBottoneAuto);
        llBottoneVan = (LinearLayout) findViewById(R.id.llBottoneVan);
        ivCar = (ImageView) findViewById(R.id.ivCar);
        ivVan = (ImageView) findViewById(R.id.ivVan);
        pbCar = (ProgressBar) findViewById(R.id.pbCar);
        pbVan = (ProgressBar) findViewById(R.id.pbVan);
        bContinua = (Button) findViewById(R.id.bContinua);

        tvIndirizzo.setText(ciroPoint.getNome());
        bar.setOnSeekBarChangeListener(this);

        // The label set here matches value 0, the same text onProgressChanged uses for zero steps.
        bar.setMax(MASSIMO_PRENOTAZIONE);
        bar.setProgress(0);
        tvOre.setText("ATTUALE");

        numeroCar = ciroPoint.getAuto();
        numeroVan = ciroPoint.getVan();

        // Cars take precedence when both kinds are counted, and neither positive branch sends a
        // server request.
        if (numeroCar > 0) {
            setBottoneCarPressed();
            setBottoneVanUnPressed();
            setVisibleButtons();
        } else if (numeroVan > 0) {
            setBottoneVanPressed();
            setBottoneCarUnPressed();
            setVisibleButtons();
        } else {
            // With neither kind counted, nothing is selected and availability for the current time
            // is requested before any counts are shown.
            setBottoniUnPressed();

            String partenza = StaticValues.serviceDateFormatterasInput.format(Calendar.getInstance().getTime());
            String[] checkDisponibilitaSaParams = new String[]{"0", puntoCiroSelezionato + "", partenza};
            // Pre-increment gives this request a fresh number, so the first request is 1; a slider
            // move before the reply bumps the counter and makes this reply stale.
            final int richiesta = ++ultimaRichiesta;
            new ATCheckDispoVetture() {

                @Override
                public void checkDisponibilitaCallback(ArrayList<String> retValue) {
                    if (richiesta != ultimaRichiesta) return;
                    // An empty list or the timeout marker shows a server error and leaves the
                    // spinners up with Continue disabled.
                    if (retValue.size() == 0 || retValue.get(0).equals(StaticValues.TIMEOUT_ERROR)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.errore_no_server), Toast.LENGTH_SHORT).show();
                    } else {
                        // The first element is parsed as a status code; 0 re-reads both counts
                        // from ciroPoint and redraws the buttons.
                        if (Integer.parseInt(retValue.get(0)) == 0) {
                            numeroCar = ciroPoint.getAuto();
                            numeroVan = ciroPoint.getVan();
                            setVisibleButtons();
                        } else {
                            // Any other status shows the second element as the message and, in
                            // this start-up check only, closes the screen.
                            Toast.makeText(getApplicationContext(), retValue.get(1), Toast.LENGTH_LONG).show();
                            finish();

                        }
                    }
                }
            }.execute(checkDisponibilitaSaParams);
            // Runs right after execute and before any reply, so Continue stays disabled until a
            // successful callback calls setVisibleButtons.
            setProgressBarVisible();

        }

        llBottoneAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // setBottoneCarPressed does nothing when numeroCar is 0, while the van background
                // is reset either way; the van button below pairs its calls the same way.
                setBottoneCarPressed();
                setBottoneVanUnPressed();
            }
        });

        llBottoneVan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setBottoneVanPressed();
                setBottoneCarUnPressed();
            }
        });

        bContinua.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // A user who is not logged in is sent to the login popup instead, with a flag
                // marking a booking in progress.
                if (StaticValues.isLogged(v.getContext())) {
                    // The vehicle list is checked before the selection, so a missing list gives
                    // the no-vehicles message even when a kind is chosen.
                    if (ciroPoint.getVettureDisponibili() == null) {
                        Toast.makeText(v.getContext(), getString(R.string.erroreNoVetture), Toast.LENGTH_LONG).show();
                    } else if (veicoloSelezionato.equals("")) {
                        Toast.makeText(v.getContext(), getString(R.string.erroreNoVettureSelezionate), Toast.LENGTH_LONG).show();
                    } else {
                        // Adds the snapped minutes shown and checked, so for example 30 gives
                        // +1,800,000 ms.
                        long oraPartenza = Calendar.getInstance().getTimeInMillis() + (value * INTERVALLO_IN_MILLIS);
                        Intent intent = new Intent(getApplicationContext(), PrenotazioneArrivoActivity.class);
                        intent.putExtra(getString(R.string.extra_partenza), ciroPoint.getNome());
                        intent.putExtra(getString(R.string.extra_veicolo), veicoloSelezionato);
                        intent.putExtra(getString(R.string.extra_tempo_partenza), oraPartenza);
                        intent.putExtra(getString(R.string.extra_id_puntoCiroPartenza), ciroPoint.getId());
                        // Both ids are taken from the first entry of the available vehicle list
                        // and sent as strings.
                        intent.putExtra(getString(R.string.extra_idPresaPartenza), ciroPoint.getVettureDisponibili().get(0).getPresa() + "");
                        intent.putExtra(getString(R.string.extra_idVettura), ciroPoint.getVettureDisponibili().get(0).getId() + "");
                        startActivity(intent);
                    }
                } else {
                    final Intent intent = new Intent(getApplicationContext(), PopupLoginActivity.class);
                    intent.putExtra(getString(R.string.extra_prenotazioneInCorso), true);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * Acts only when at least one car is counted; it sets the pressed background and records the
     * car choice but leaves the van button alone, so callers pair it with setBottoneVanUnPressed.
     */
    protected void setBottoneCarPressed() {
        if (numeroCar > 0) {
            llBottoneAuto.setBackgroundResource(R.drawable.btn_veicolo_pressed);
            veicoloSelezionato = getString(R.string.auto);
        }
    }

    /**
     * Same as setBottoneCarPressed for vans, guarded by numeroVan.
     */
    protected void setBottoneVanPressed() {
        if (numeroVan > 0) {
            llBottoneVan.setBackgroundResource(R.drawable.btn_veicolo_pressed);
            veicoloSelezionato = getString(R.string.van);
        }
    }

    /**
     * Changes only the background; veicoloSelezionato is left as it is.
     */
    protected void setBottoneCarUnPressed() {
        llBottoneAuto.setBackgroundResource(R.drawable.btn_veicolo);
    }

    protected void setBottoneVanUnPressed() {
        llBottoneVan.setBackgroundResource(R.drawable.btn_veicolo);
    }

    /**
     * Clears the selection; setVisibleButtons clears it too when the chosen kind drops to zero.
     */
    protected void setBottoniUnPressed() {
        llBottoneVan.setBackgroundResource(R.drawable.btn_veicolo);
        veicoloSelezionato = "";
        llBottoneAuto.setBackgroundResource(R.drawable.btn_veicolo);
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {

        // Snaps the raw progress to the nearest step: progress 22 gives 22/15 ≈ 1.47 → 1 (15
        // MINUTI), 23 gives ≈ 1.53 → 2 (30 MINUTI), and 0 to 7 give 0.
        value = Math.round((float) progress / INTERVALLO);
        Date date = Calendar.getInstance().getTime();
        if (value == 0) {
            tvOre.setText("ATTUALE");
        } else {
            tvOre.setText((value * INTERVALLO) + " MINUTI");
            // The checked departure is now plus the snapped steps; for example, value 3 adds
            // 2,700,000 ms (45 minutes).
            long date_millis = date.getTime() + (INTERVALLO_IN_MILLIS * value);
            date.setTime(date_millis);
        }

        // Uses the same formatter as the start-up request.
        String dataEora = StaticValues.serviceDateFormatterasInput.format(date);

        // Runs on every progress change, including during a drag, so several requests can be
        // pending at once; only the last one's reply is used.
        String[] checkDisponibilitaSaParams = new String[]{"0", puntoCiroSelezionato + "", dataEora};
        final int richiesta = ++ultimaRichiesta;
        new ATCheckDispoVetture() {

            @Override
            public void checkDisponibilitaCallback(ArrayList<String> retValue) {
                // A reply overtaken by a later request is ignored.
                if (richiesta != ultimaRichiesta) return;
                if (retValue.size() == 0 || retValue.get(0).equals(StaticValues.TIMEOUT_ERROR)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.errore_no_server), Toast.LENGTH_SHORT).show();
                } else {
                    if (Integer.parseInt(retValue.get(0)) == 0) {
                        numeroCar = ciroPoint.getAuto();
                        numeroVan = ciroPoint.getVan();
                        setVisibleButtons();
                    } else {
                        // Unlike the start-up check, a non-zero status here only shows the message
                        // and keeps the screen open, with the spinners still showing.
                        Toast.makeText(getApplicationContext(), retValue.get(1), Toast.LENGTH_LONG).show();
                    }
                }
            }

        }.execute(checkDisponibilitaSaParams);
        setProgressBarVisible();

    }

    /**
     * Shows the spinners in place of the counts and disables Continue; only setVisibleButtons
     * reverses this.
     */
    private void setProgressBarVisible() {
        pbCar.setVisibility(View.VISIBLE);
        pbVan.setVisibility(View.VISIBLE);
        tvNumeroCar.setVisibility(View.GONE);
        tvNumeroVan.setVisibility(View.GONE);
        bContinua.setEnabled(false);
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // On release the slider snaps to a step, so progress 37 → round(2.47) = 2 → 30. When this
        // changes the progress, setProgress calls onProgressChanged again and sends one more
        // request, which supersedes those sent while dragging.
        value = Math.round((float) seekBar.getProgress() / INTERVALLO);
        bar.setProgress(value * INTERVALLO);
    }

    /**
     * Redraws both buttons from numeroCar and numeroVan and ends the loading state; it never
     * presses a button, so a kind cleared here must be chosen again.
     */
    private void setVisibleButtons() {
        pbCar.setVisibility(View.GONE);
        pbVan.setVisibility(View.GONE);
        tvNumeroCar.setVisibility(View.VISIBLE);
        tvNumeroVan.setVisibility(View.VISIBLE);
        bContinua.setEnabled(true);
        // Setto numero vetture
        tvNumeroCar.setText("" + numeroCar);
        tvNumeroVan.setText("" + numeroVan);

        // Setto colori e scritte
        if (numeroCar > 0) {
            tvCarDisponibile.setVisibility(View.VISIBLE);
            tvCarNonDisponibile.setVisibility(View.GONE);
            ivCar.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_blu));
            tvNumeroCar.setTextColor(getResources().getColor(R.color.blu));
            llBottoneAuto.setClickable(true);
        } else {
            tvCarDisponibile.setVisibility(View.GONE);
            tvCarNonDisponibile.setVisibility(View.VISIBLE);
            ivCar.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_arancio));
            tvNumeroCar.setTextColor(getResources().getColor(R.color.arancio));
            llBottoneAuto.setClickable(false);
            // With no car left, a car chosen before is no longer a choice.
            setBottoneCarUnPressed();
            if (veicoloSelezionato.equals(getString(R.string.auto))) veicoloSelezionato = "";

        }

        if (numeroVan > 0) {
            tvVanDisponibile.setVisibility(View.VISIBLE);
            tvVanNonDisponibile.setVisibility(View.GONE);
            ivVan.setImageDrawable(getResources().getDrawable(R.drawable.ic_van_blu));
            tvNumeroVan.setTextColor(getResources().getColor(R.color.blu));
            llBottoneVan.setClickable(true);
        } else {
            tvVanDisponibile.setVisibility(View.GONE);
            tvVanNonDisponibile.setVisibility(View.VISIBLE);
            ivVan.setImageDrawable(getResources().getDrawable(R.drawable.ic_van_arancio));
            tvNumeroVan.setTextColor(getResources().getColor(R.color.arancio));
            llBottoneVan.setClickable(false);
            // As with cars, the van button is reset and a van choice is dropped.
            setBottoneVanUnPressed();
            if (veicoloSelezionato.equals(getString(R.string.van))) veicoloSelezionato = "";
        }
    }

}
