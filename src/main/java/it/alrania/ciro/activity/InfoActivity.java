/*
 * Shows the info screen. A tappable text link and three buttons each open a fixed web address, the
 * last two going to the project's Facebook and Twitter pages through Intents.getIntentBrowser. No
 * state is kept between clicks.
 */
package it.alrania.ciro.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.alrania.ciro.R;
import it.alrania.ciro.utils.Intents;

public class InfoActivity extends MySherlockActivity
{
        @Override
        protected void onCreate( Bundle savedInstanceState )
        {
                super.onCreate( savedInstanceState );
                setContentView( R.layout.activity_info );
                TextView tvInfolink = (TextView) findViewById( R.id.tvInfolink );
                // Html.fromHtml turns the anchor into a link span, and LinkMovementMethod on the
                // next line makes it respond to taps. The visible text has no scheme, while the
                // href has the full http address.
                tvInfolink.setText( Html.fromHtml( "<a href=\"http://www.project-site.example\">www.project-site.example</a>" ) );
                tvInfolink.setMovementMethod( LinkMovementMethod.getInstance() );

                Button bCity = (Button) findViewById( R.id.bCity );
                bCity.setOnClickListener( new View.OnClickListener()
                {
                        @Override
                        public void onClick( View v )
                        {
                                // Opens the same site as the text link, but passes a host-only
                                // string to getIntentBrowser instead of an address with a scheme.
                                startActivity( Intents.getIntentBrowser( "www.project-site.example" ) );

                        }
                } );
                Button bFacebook = (Button) findViewById( R.id.bFacebook );
                bFacebook.setOnClickListener( new View.OnClickListener()
                {
                        @Override
                        public void onClick( View v )
                        {
                                // Unlike the site string above, this address includes the https
                                // scheme, so getIntentBrowser receives both forms across these
                                // buttons.
                                startActivity( Intents.getIntentBrowser( "https://www.facebook.com/ExampleProject" ) );

                        }
                } );
                Button bTwitter = (Button) findViewById( R.id.bTwitter );
                bTwitter.setOnClickListener( new View.OnClickListener()
                {
                        @Override
                        public void onClick( View v )
                        {
                                // Same form as the Facebook button: a full https address passed
                                // directly to getIntentBrowser.
                                startActivity( Intents.getIntentBrowser( "https://twitter.com/ExampleProject" ) );

                        }
                } );

        }
}
