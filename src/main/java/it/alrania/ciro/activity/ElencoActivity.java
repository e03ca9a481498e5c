/*
 * Lists the points held in the shared CiroPoints.CIRO_POINTS collection through an ElencoAdapter,
 * and a tap on a row opens PuntoCiroPrenotazioneActivity with that point's id as an extra. If the
 * collection is empty at creation, an ATGetPuntiCiro task is started. Its callback rebuilds the
 * adapter and switches between the list, the empty message and the progress bar according to the
 * result code. A LocationReader is passed to every adapter, started in onResume and stopped in
 * onPause, and each location it reports makes the current list redraw.
 */
package it.alrania.ciro.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import it.alrania.ciro.CiroPoints;
import it.alrania.ciro.R;
import it.alrania.ciro.adapter.ElencoAdapter;
import it.alrania.ciro.asynctask.ATGetPuntiCiro;
import it.alrania.ciro.data.StaticValues;
import it.alrania.ciro.utils.LocationReader;

import java.util.ArrayList;

public class ElencoActivity extends MySherlockActivity
{
        private ListView lvPuntiCiro;
        private ElencoAdapter listaAdapter;
        private TextView tvNoPuntiCiro;
        private ProgressBar pbLoading;

        /**
         * Created in onCreate, so it already exists when onResume calls start and onPause calls
         * stop.
         */
        public LocationReader lr;

        @Override
        protected void onCreate( Bundle savedInstanceState )
        {
                super.onCreate( savedInstanceState );
                setContentView( R.layout.activity_elenco );

                lr = new LocationReader( this );
                lr.setOnLocationObtainedListener( new LocationReader.OnLocationObtainedListener()
                {
                        @Override
                        public void onLocationObtained( Location loc )
                        {
                                // A location can arrive before any adapter exists, and the null
                                // check keeps that early fix from throwing. Afterwards the list
                                // rebinds its rows through the adapter, which was given the same
                                // reader.
                                if ( listaAdapter != null )
                                {
                                        listaAdapter.notifyDataSetChanged();

                                }
                        }
                } );

                lvPuntiCiro = (ListView) findViewById( R.id.lvPuntiCiro );
                tvNoPuntiCiro = (TextView) findViewById( R.id.tvNoPuntiCiro );
                pbLoading = (ProgressBar) findViewById( R.id.pbLoading );

                // A fetch starts only when the shared collection is empty. Once the collection is
                // filled, reopening the screen reuses the points already loaded.
                if ( CiroPoints.CIRO_POINTS.size() == 0 )
                {
                        pbLoading.setVisibility( View.VISIBLE );
                        tvNoPuntiCiro.setVisibility( View.GONE );
                        String[] ATGetPuntiCiroParams = {
                                        String.valueOf( 0 )
                        };
                        new ATGetPuntiCiro( this )
                        {

                                @Override
                                public void getPuntiCiroCallback( ArrayList<String> retValue )
                                {
                                        // The size check comes first so get(0) never runs on an
                                        // empty list. Both an empty result and TIMEOUT_ERROR count
                                        // as a server failure and end the loading state.
                                        if ( retValue.size() == 0 || retValue.get( 0 ).equals( StaticValues.TIMEOUT_ERROR ) )
                                        {
                                                Toast.makeText( getApplicationContext(), getString( R.string.errore_no_server ), Toast.LENGTH_SHORT ).show();
                                                pbLoading.setVisibility( View.GONE );
                                                tvNoPuntiCiro.setVisibility( View.VISIBLE );
                                        }
                                        else
                                        {
                                                // A first element of "0" means success. Any other
                                                // code is treated as an error, and its message is
                                                // read from the second element.
                                                if ( retValue.get( 0 ).equals( "0" ) )
                                                {
                                                        // The new adapter replaces the one created further
                                                        // down, so from then on the click listener, which
                                                        // reads the listaAdapter field, uses the list built
                                                        // after the fetch.
                                                        listaAdapter = new ElencoAdapter( getApplicationContext(), lr );
                                                        lvPuntiCiro.setAdapter( listaAdapter );
                                                        if ( listaAdapter.getCount() > 0 )
                                                        {
                                                                tvNoPuntiCiro.setVisibility( View.GONE );
                                                                pbLoading.setVisibility( View.GONE );
                                                                lvPuntiCiro.setVisibility( View.VISIBLE );
                                                        }
                                                        else
                                                        {
                                                                lvPuntiCiro.setVisibility( View.GONE );
                                                                pbLoading.setVisibility( View.GONE );
                                                                tvNoPuntiCiro.setVisibility( View.VISIBLE );
                                                        }
                                                }
                                                else
                                                {
                                                        // Needs a second element whenever the code is not
                                                        // "0"; a one-element result would throw
                                                        // IndexOutOfBoundsException here.
                                                        Toast.makeText( getApplicationContext(), retValue.get( 1 ), Toast.LENGTH_LONG ).show();
                                                        lvPuntiCiro.setVisibility( View.GONE );
                                                        pbLoading.setVisibility( View.GONE );
                                                        tvNoPuntiCiro.setVisibility( View.VISIBLE );
                                                }
                                        }
                                }
                        }.execute( ATGetPuntiCiroParams );
                }
                // Runs whether or not a fetch was started. With an empty collection it takes the
                // else branch below until the callback installs its own adapter.
                listaAdapter = new ElencoAdapter( this, lr );

                if ( listaAdapter.getCount() > 0 )
                {
                        tvNoPuntiCiro.setVisibility( View.GONE );
                        lvPuntiCiro.setVisibility( View.VISIBLE );
                }
                else
                {
                        lvPuntiCiro.setVisibility( View.GONE );
                        tvNoPuntiCiro.setVisibility( View.VISIBLE );
                }
                lvPuntiCiro.setAdapter( listaAdapter );

                lvPuntiCiro.setOnItemClickListener( new AdapterView.OnItemClickListener()
                {

                        @Override
                        public void onItemClick( AdapterView<?> l, View v, int position, long id )
                        {
                                // Reads the listaAdapter field when the row is tapped, not when
                                // the listener is created, so positions map to whichever adapter
                                // is currently set.
                                String item = listaAdapter.getPuntoCiroId( position );
                                Intent intent = new Intent( getApplicationContext(), PuntoCiroPrenotazioneActivity.class );
                                // The key comes from a string resource, so
                                // PuntoCiroPrenotazioneActivity must read the extra with the same
                                // resource.
                                intent.putExtra( getString( R.string.extra_puntoCiroId ), item );
                                startActivity( intent );
                        }
                } );
        }

        @Override
        protected void onResume()
        {
                super.onResume();
                // Starts the reader only while the screen is in the foreground. Paired with stop
                // in onPause, so each start is matched by a stop.
                lr.start();
        }

        @Override
        protected void onPause()
        {
                super.onPause();
                // Stopping here means no location reaches the list while the activity is paused.
                lr.stop();
        }
}
