/*
 * Shows the credits screen, where five buttons from the layout each open a fixed web address
 * through the intent that Intents.getIntentBrowser returns. The listeners keep no state, and each
 * click builds and starts a fresh intent.
 */
package it.alrania.ciro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import it.alrania.ciro.R;
import it.alrania.ciro.utils.Intents;

public class CreditsActivity extends MySherlockActivity
{
        /**
         * onCreate looks up only bComune, bSmart, bNci, bAlrania and bAnm, so the other fields
         * stay null. A listener added for any of them would first need its own findViewById call.
         */
        Button bComune, bSmart, bVodafone, bMiur, bAbb, bRenault, bNci, bAlrania, bAnm;

        @Override
        protected void onCreate( Bundle savedInstanceState )
        {
                super.onCreate( savedInstanceState );
                setContentView( R.layout.activity_credits );

                // Each id must exist in activity_credits. A lookup that returns null would make
                // the matching setOnClickListener call below throw a NullPointerException.
                bComune = (Button) findViewById( R.id.bComune );
                bSmart = (Button) findViewById( R.id.bSmart );
                bNci = (Button) findViewById( R.id.bNci );
                bAlrania = (Button) findViewById( R.id.bAlrania );
                bAnm = (Button) findViewById( R.id.bAnm );

                bComune.setOnClickListener( new View.OnClickListener()
                {
                        @Override
                        public void onClick( View v )
                        {
                                // The address is passed with no scheme, so any scheme handling is
                                // left to Intents.getIntentBrowser.
                                startActivity( Intents.getIntentBrowser( "www.municipality.example" ) );
                        }
                } );
                bSmart.setOnClickListener( new View.OnClickListener()
                {
                        @Override
                        public void onClick( View v )
                        {
                                // Uses the same host as the button above with a longer path, so
                                // this button opens a specific page instead of the home page.
                                startActivity( Intents.getIntentBrowser( "www.municipality.example/flex/cm/pages/ServeBLOB.php/L/IT/IDPagina/23155" ) );
                        }
                } );

                bNci.setOnClickListener( new View.OnClickListener()
                {
                        @Override
                        public void onClick( View v )
                        {
                                // Same pattern as the other buttons: a host-only string goes
                                // straight to getIntentBrowser, and the resulting intent is
                                // started at once.
                                startActivity( Intents.getIntentBrowser( "www.project-site.example" ) );
                        }
                } );
                bAlrania.setOnClickListener( new View.OnClickListener()
                {
                        @Override
                        public void onClick( View v )
                        {
                                startActivity( Intents.getIntentBrowser( "www.developer.example" ) );
                        }
                } );
                bAnm.setOnClickListener( new View.OnClickListener()
                {
                        @Override
                        public void onClick( View v )
                        {
                                startActivity( Intents.getIntentBrowser( "www.transit-operator.example" ) );
                        }
                } );
        }
}
