/*
 * Shows the user's current booking and lets them navigate to its departure point or cancel it.
 * onCreate starts ATGetPrenotazione with the user id from preferences and shows a progress bar. On
 * a "0" result, setData fills the views from the static MainActivity.prenotazione, so that field
 * must already hold the booking. Three helpers switch between the loading, booking and no-booking
 * layouts. Cancelling goes through a yes/no dialog and ATAnnullaPrenotazione, and a successful
 * cancel clears MainActivity.prenotazione and leads back to MainActivity through
 * mostraDialogEsito.
 */
package it.alrania.ciro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import it.alrania.ciro.CiroPoints;
import it.alrania.ciro.R;
import it.alrania.ciro.asynctask.ATAnnullaPrenotazione;
import it.alrania.ciro.asynctask.ATGetPrenotazione;
import it.alrania.ciro.data.StaticValues;
import it.alrania.ciro.utils.Intents;
import it.alrania.ciro.utils.Net;
import it.alrania.ciro.utils.Preference;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class GestionePrenotazioneActivity extends MySherlockActivity
{
        /**
         * setData fills these views. tvNoPrenotazione only shows messages, from setNothingVisible
         * or after a successful cancel.
         */
        private TextView tvData, tvVeicolo, tvIdPresaPartenza, tvIdPresaArrivo, tvIndirizzoPartenza, tvIndirizzoArrivo, tvOraPartenza, tvOraArrivo,
                tvTarga, tvNoPrenotazione;
        private ProgressBar pbLoading;
        private Button bPortamiQui, bAnnulla;
        private LinearLayout llPrenotazione;

        @Override
        protected void onCreate( Bundle savedInstanceState )
        {
                super.onCreate( savedInstanceState );
                setContentView( R.layout.activity_gestione_prenotazione );

                // The font is loaded from assets each time the activity is created and applied
                // only to the two time views.
                Typeface typeface = Typeface.createFromAsset( getAssets(), "mtf_hello_again.ttf" );

                tvVeicolo = (TextView) findViewById( R.id.tvVeicolo );
                tvData = (TextView) findViewById( R.id.tvData );
                tvOraPartenza = (TextView) findViewById( R.id.tvOraPartenza );
                tvOraPartenza.setTypeface( typeface );
                tvIndirizzoPartenza = (TextView) findViewById( R.id.tvIndirizzoPartenza );
                tvOraArrivo = (TextView) findViewById( R.id.tvOraArrivo );
                tvOraArrivo.setTypeface( typeface );
                tvIndirizzoArrivo = (TextView) findViewById( R.id.tvIndirizzoArrivo );
                tvIdPresaPartenza = (TextView) findViewById( R.id.tvIdPresaPartenza );
                tvIdPresaArrivo = (TextView) findViewById( R.id.tvIdPresaArrivo );
                tvTarga = (TextView) findViewById( R.id.tvTarga );

                pbLoading = (ProgressBar) findViewById( R.id.pbLoading );
                llPrenotazione = (LinearLayout) findViewById( R.id.llPrenotazione );
                tvNoPrenotazione = (TextView) findViewById( R.id.tvNoPrenotazione );
                bPortamiQui = (Button) findViewById( R.id.bPortamiQui );
                bAnnulla = (Button) findViewById( R.id.bAnnulla );

                // When offline, no request is made and the layout stays as inflated; the result
                // dialog sends the user back to MainActivity.
                if ( Net.isOnline( this ) )
                {

                        // The task receives the string "0" and the stored user id. A missing
                        // preference gives the empty string, not null.
                        String[] ATgetPrenotazioneParams = {
                                        String.valueOf( 0 ), Preference.getString( getApplicationContext(), getString( R.string.sp_idUtente ), "" )
                        };
                        new ATGetPrenotazione()
                        {
                                @Override
                                public void getPrenotazioneCallback( ArrayList<String> retValue )
                                {
                                        // Checking the size first keeps get(0) from running on an
                                        // empty list. This failure both hides everything and opens
                                        // the dialog, so pressing OK leaves the screen.
                                        if ( retValue.size() == 0 || retValue.get( 0 ).equals( StaticValues.TIMEOUT_ERROR ) )
                                        {
                                                Toast.makeText( getApplicationContext(), getString( R.string.errore_no_server ), Toast.LENGTH_SHORT )
                                                                .show();
                                                setNothingVisible( getString( R.string.impossibileCaricarePrenotazione ) );
                                                mostraDialogEsito( getString( R.string.impossibileCaricarePrenotazione ) );
                                        }
                                        else
                                        {
                                                if ( retValue.get( 0 ).equals( "0" ) )
                                                {
                                                        // setData reads MainActivity.prenotazione, not
                                                        // retValue, so this success path relies on the
                                                        // booking already being in that static field.
                                                        setData();
                                                }
                                                else
                                                {

                                                        // Any other code is treated as no booking found.
                                                        // Unlike the timeout branch, no dialog is shown and
                                                        // the user stays on the screen with the message.
                                                        setNothingVisible( getString( R.string.errore_prenotazioneNonTrovata ) );
                                                }
                                        }
                                }
                        }.execute( ATgetPrenotazioneParams );

                        // Set after execute is issued. Whichever state the callback applies later
                        // replaces this one.
                        setLoadingVisible();
                }
                else
                {
                        Toast.makeText( getApplicationContext(), getString( R.string.erroreNoConnessione ), Toast.LENGTH_SHORT ).show();
                        mostraDialogEsito( getString( R.string.impossibileCaricarePrenotazione ) );
                }

                bPortamiQui.setOnClickListener( new View.OnClickListener()
                {

                        @Override
                        public void onClick( View v )
                        {
                                // CIRO_POINTS_MAP is keyed by the departure point id stored in the
                                // booking. The lookup needs the points already loaded and
                                // MainActivity.prenotazione still set.
                                CiroPoints.CiroPoint puntoCiroPartenza = CiroPoints.CIRO_POINTS_MAP.get( MainActivity.prenotazione.getPuntoCiroPartenza() );
                                // Latitude and longitude are passed as text built with
                                // String.valueOf, together with the fixed third argument "w".
                                Intent intent = Intents.getIntentNavigator( String.valueOf( puntoCiroPartenza.getLat() ),
                                                String.valueOf( puntoCiroPartenza.getLng() ), "w" );
                                startActivity( intent );
                        }
                } );
                bAnnulla.setOnClickListener( new View.OnClickListener()
                {

                        @Override
                        public void onClick( View v )
                        {
                                // Nothing is sent until the user confirms in the dialog.
                                mostraDialogAnnulla();

                        }
                } );
        }

        // settare tutti i dati della prenotazione nei campi di testo
        protected void setData()
        {
                // Reads only the static booking and throws a NullPointerException if it is null.
                // It runs only after a successful load or a refused cancel, when the booking is
                // still set.
                tvVeicolo.setText( MainActivity.prenotazione.getTipoVettura() );
                tvIndirizzoPartenza.setText( MainActivity.prenotazione.getIndirizzoPartenza() );
                tvIndirizzoArrivo.setText( MainActivity.prenotazione.getIndirizzoArrivo() );
                // Concatenating with "" turns each value into text; a null value becomes the
                // literal "null".
                tvIdPresaPartenza.setText( "" + MainActivity.prenotazione.getPresaPartenza() );
                tvIdPresaArrivo.setText( "" + MainActivity.prenotazione.getPresaArrivo() );
                tvTarga.setText( "" + MainActivity.prenotazione.getTargaVettura() );
                try
                {
                        // Booking dates arrive as text in the service format and are parsed here
                        // so they can be formatted again for display.
                        Date partenza = StaticValues.serviceDateFormatterasInput.parse( MainActivity.prenotazione.getDataPartenza() );
                        // Formats the date twice and uppercases only the first character, so a
                        // formatted "monday" becomes "Monday" and the rest keeps its case.
                        String dataUppercase = StaticValues.dateFormatter.format( partenza ).substring( 0, 1 ).toUpperCase()
                                        + StaticValues.dateFormatter.format( partenza ).substring( 1 );
                        tvData.setText( dataUppercase );
                        tvOraPartenza.setText( StaticValues.timeFormatter.format( partenza ) );
                        Date arrivo = StaticValues.serviceDateFormatterasInput.parse( MainActivity.prenotazione.getDataArrivo() );
                        tvOraArrivo.setText( StaticValues.timeFormatter.format( arrivo ) );
                }
                catch ( ParseException e )
                {
                        e.printStackTrace();
                }
                // Sits outside the try, so it runs even after a ParseException, which is only
                // printed. The views set before the failure keep their new text and the later ones
                // keep their old text.
                setPrenotazioneVisible();
        }

        private void setLoadingVisible()
        {
                // Hides the booking panel and both buttons but leaves tvNoPrenotazione as it is,
                // so any message already shown stays visible.
                pbLoading.setVisibility( View.VISIBLE );
                llPrenotazione.setVisibility( View.GONE );
                bPortamiQui.setVisibility( View.GONE );
                bAnnulla.setVisibility( View.GONE );
        }

        private void setPrenotazioneVisible()
        {
                // Does not hide tvNoPrenotazione either. Both states rely on it being hidden
                // unless setNothingVisible or a successful cancel has shown it.
                pbLoading.setVisibility( View.GONE );
                llPrenotazione.setVisibility( View.VISIBLE );
                bPortamiQui.setVisibility( View.VISIBLE );
                bAnnulla.setVisibility( View.VISIBLE );
        }

        private void setNothingVisible( String messaggio )
        {
                // Shows the given message and hides the loader, the panel and both buttons; used
                // whenever no booking can be displayed.
                pbLoading.setVisibility( View.GONE );
                llPrenotazione.setVisibility( View.GONE );
                tvNoPrenotazione.setVisibility( View.VISIBLE );
                tvNoPrenotazione.setText( messaggio );
                bPortamiQui.setVisibility( View.GONE );
                bAnnulla.setVisibility( View.GONE );
        }

        // custom dialog con SI e NO
        protected void mostraDialogAnnulla()
        {
                // The layout must contain bSi and bNo, or the lookups below return null and
                // setting their listeners throws.
                final Dialog dialog = new Dialog( this, R.style.AnnullaDialog );
                dialog.setContentView( R.layout.custom_dialog );

                Button bSi = (Button) dialog.findViewById( R.id.bSi );
                Button bNo = (Button) dialog.findViewById( R.id.bNo );

                bSi.setOnClickListener( new View.OnClickListener()
                {

                        @Override
                        public void onClick( View v )
                        {
                                // Connectivity is checked again on click because it may have
                                // changed since onCreate.
                                if ( Net.isOnline( getApplicationContext() ) )
                                {
                                        // Sends "0" and the booking id as text.
                                        // MainActivity.prenotazione must still be set when Yes is
                                        // pressed.
                                        String[] ATAnnullaPrenotazioneParams = {
                                                        String.valueOf( 0 ), MainActivity.prenotazione.getIdPrenotazione() + ""
                                        };
                                        new ATAnnullaPrenotazione()
                                        {
                                                @Override
                                                public void annullaPrenotazioneCallback( ArrayList<String> retValue )
                                                {
                                                        if ( retValue.size() == 0 || retValue.get( 0 ).equals( StaticValues.TIMEOUT_ERROR ) )
                                                        {
                                                                Toast.makeText( getApplicationContext(), getString( R.string.errore_no_server ),
                                                                                Toast.LENGTH_SHORT ).show();
                                                                // setLoadingVisible hid the booking, so on failure
                                                                // it is shown again and the static booking is left
                                                                // untouched.
                                                                setPrenotazioneVisible();
                                                        }
                                                        else
                                                        {
                                                                if ( retValue.get( 0 ).equals( "0" ) )
                                                                {
                                                                        // Changes only some of the views: the panel and the
                                                                        // cancel button stay hidden from setLoadingVisible,
                                                                        // the navigate button is hidden, and the message
                                                                        // reuses the not-found string.
                                                                        pbLoading.setVisibility( View.GONE );
                                                                        tvNoPrenotazione.setVisibility( View.VISIBLE );
                                                                        tvNoPrenotazione.setText( getString( R.string.errore_prenotazioneNonTrovata ) );
                                                                        bPortamiQui.setVisibility( View.GONE );
                                                                        // After this the static booking is gone, so setData
                                                                        // and the navigate listener can no longer run
                                                                        // safely. The result dialog takes the user back to
                                                                        // MainActivity.
                                                                        MainActivity.prenotazione = null;
                                                                        mostraDialogEsito( getString( R.string.successo_annullaPrenotazione ) );
                                                                }
                                                                else
                                                                {
                                                                        // A refused cancel redraws the booking from the
                                                                        // unchanged static field and shows the server's
                                                                        // message from the second element.
                                                                        setData();
                                                                        Toast.makeText( getApplicationContext(), retValue.get( 1 ), Toast.LENGTH_LONG )
                                                                                        .show();
                                                                }
                                                        }
                                                }
                                        }.execute( ATAnnullaPrenotazioneParams );
                                        // Set after execute. The dialog is dismissed below in both
                                        // the online and offline branches.
                                        setLoadingVisible();
                                }
                                else
                                {
                                        Toast.makeText( getApplicationContext(), getString( R.string.erroreNoConnessione ), Toast.LENGTH_SHORT ).show();
                                }
                                dialog.dismiss();
                        }
                } );

                bNo.setOnClickListener( new View.OnClickListener()
                {

                        @Override
                        public void onClick( View v )
                        {
                                dialog.dismiss();
                        }
                } );

                dialog.show();
        }

        // mostra un'alertDialog e rimanda alla MainActivity
        protected void mostraDialogEsito( String messaggio )
        {
                // Builds a message dialog with a single OK button, which leads back to the main
                // screen.
                AlertDialog dialog = new AlertDialog.Builder( this ).setMessage( messaggio )
                                .setPositiveButton( R.string.button_ok, new DialogInterface.OnClickListener()
                                {
                                        @Override
                                        public void onClick( DialogInterface dialog, int whichButton )
                                        {
                                                Intent intent = new Intent( getApplicationContext(), MainActivity.class );
                                                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities
                                                // above an existing MainActivity in the task,
                                                // including this one.
                                                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                                                startActivity( intent );
                                        }
                                } ).create();
                // The callbacks can arrive after the user has left, and showing a dialog on a
                // finishing activity can throw a window error, so the dialog is skipped then.
                if ( !isFinishing() )
                {
                        dialog.show();
                }
        }
}
