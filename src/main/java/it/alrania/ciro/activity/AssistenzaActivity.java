/*
 * Shows the assistance screen. It has a text view with a tappable link and a button that starts
 * the activity that Intents.getIntentCall builds from a string resource.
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

public class AssistenzaActivity extends MySherlockActivity
{
        @Override
        protected void onCreate( Bundle savedInstanceState )
        {
                super.onCreate( savedInstanceState );
                setContentView( R.layout.activity_assistenza );
                TextView tvAssistenza1 = (TextView) findViewById( R.id.tvAssistenza1link );
                // Html.fromHtml turns the anchor tag into a link span. Without the movement method
                // set on the next line, the span is drawn but tapping it does nothing.
                tvAssistenza1.setText( Html.fromHtml( "<a href=\"http://www.project-site.example/downloads/manuale.pdf\">Clicca qui</a>" ) );
                tvAssistenza1.setMovementMethod( LinkMovementMethod.getInstance() );

                Button bAssistenza = (Button) findViewById( R.id.bAssistenza );
                bAssistenza.setOnClickListener( new View.OnClickListener()
                {
                        @Override
                        public void onClick( View v )
                        {
                                // The target comes from the assistenza2link string resource, so it
                                // can change without editing this listener.
                                startActivity( Intents.getIntentCall( getString( R.string.assistenza2link ) ) );

                        }
                } );
        }
}
