/*
 * Map screen that shows each loaded point as a marker and lets the user start a booking from one.
 * onCreate fetches the points only when CiroPoints.CIRO_POINTS is empty. onResume checks Google
 * Play Services, gets the map once, and installs the info-window adapter and click listeners.
 * setUpMap can run from setUpMapIfNeeded when the map first appears and again from the fetch
 * callback once the points arrive. Each marker stores its point id as a string in its snippet,
 * which is how both click handlers know which point was chosen.
 */
package it.alrania.ciro.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.alrania.ciro.CiroPoints;
import it.alrania.ciro.CiroPoints.CiroPoint;
import it.alrania.ciro.R;
import it.alrania.ciro.adapter.CustomInfoWindowAdapter;
import it.alrania.ciro.asynctask.ATCheckDispoVetture;
import it.alrania.ciro.asynctask.ATGetPuntiCiro;
import it.alrania.ciro.data.StaticValues;
import it.alrania.ciro.utils.LogCustom;
import it.alrania.ciro.utils.Net;

import java.util.ArrayList;
import java.util.Calendar;

public class MappaActivity extends MySherlockFragmentActivity 
implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {

	/**
	 * Null until the map fragment returns a map in setUpMapIfNeeded; the fetch callback and
	 * onResume both test it before use.
	 */
	private GoogleMap mMap;
	private String tag = "MappaActivity";

	/**
	 * Request code handed to the Play Services error dialog.
	 */
	private static final int GOOGLE_SERVICES_DIALOG = 1234;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mappa);

		// Points already loaded are reused and not fetched again.
		if(CiroPoints.CIRO_POINTS.size() == 0){
			String[] ATGetPuntiCiroParams = {String.valueOf(0)};
			new ATGetPuntiCiro(this) {
				
				@Override
				public void getPuntiCiroCallback(ArrayList<String> retValue) {
					// An empty list, or a first element equal to TIMEOUT_ERROR, means no server
					// reply. A first element of "0" means success. Any other code is shown to the
					// user with the server message from the second element.
					if(retValue.size()==0 || retValue.get(0).equals(StaticValues.TIMEOUT_ERROR)){
						Toast.makeText(getApplicationContext(), getString(R.string.errore_no_server), Toast.LENGTH_SHORT).show();
					} else {
						if(retValue.get(0).equals("0")){
							Toast.makeText(getApplicationContext(), getString(R.string.caricamento_completato), Toast.LENGTH_SHORT).show();

							// If the map already exists, the markers are drawn now. If not, the
							// next setUpMapIfNeeded call draws them from the loaded list.
							if(mMap!=null){
								/*
								 *  Google Play Services disponibili.
								 *  Impostiamo la mappa. */	
								setUpMap();
							}
						} else {
							Toast.makeText(getApplicationContext(), retValue.get(1), Toast.LENGTH_LONG).show();
						}
					}
				}
			}.execute(ATGetPuntiCiroParams);
		}
	}

	private void setUpMapIfNeeded() {
		/*
		 *  Impostiamo una mappa                                        
		 *  La mappa sarà null finchè non verrà instanziato l'oggetto.  */
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fMap)).getMap();
			if (mMap != null) {
				
				/*
				 *  Google Play Services disponibili.
				 *  Impostiamo la mappa. */
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		
		Log.e(tag, "+++ setUpMap +++");
		
		mMap.setMyLocationEnabled(true);

		/*
		 * Inizializzo la mappa con i Marker sui PuntiCiro
		 * Mi restituisce un LatLngBounds contenente tutti i marker
		 */
		LatLngBounds bounds = inizializzaCiroPointsMarker();
		
		if(bounds !=null){

			/*
			 * Muovo e zoomo la mappa in base ai PuntiCiro disponibili
			 */
			DisplayMetrics dm = getResources().getDisplayMetrics();

			// Padding is a third of the width in portrait or a third of the height in landscape;
			// for example, a portrait 1080x1920 screen gives 360 px.
			int padding;
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
				padding = dm.heightPixels/3;
			else 
				padding = dm.widthPixels/3;

			// Passing the screen size explicitly lets the bounds update be built without waiting
			// for the map view's layout.
			mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, dm.widthPixels, dm.heightPixels, padding));
		
		} else {
			
			/*
			 * Dal momento che non ci sono markers da visualizzare,
			 * mi sposto sulla mia posizione con un livello di zoom adeguato
			 */
			Location myLoc = mMap.getMyLocation();
			// getMyLocation returns null while there is no location fix; in that case the camera
			// is not moved.
			if(myLoc != null){
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(myLoc.getLatitude(), myLoc.getLongitude()) , 20);
				mMap.animateCamera(cameraUpdate);
			}
		}
	}
	
	private LatLngBounds inizializzaCiroPointsMarker(){
		
		LatLngBounds bounds = null;
		Marker marker;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		
		// Including each marker's position grows the bounds until they cover every point.
		for(CiroPoint c : CiroPoints.CIRO_POINTS){
			marker = mMap.addMarker(new MarkerOptions()
			.position(c.getLatLng())
			.title(c.getNome())
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.pointer_ciro))
			.snippet(Integer.toString(c.getId())));
			builder.include(marker.getPosition());
		}
		
		// LatLngBounds.Builder.build throws IllegalStateException when no position was included,
		// that is, when CIRO_POINTS is empty. The method then returns null and setUpMap falls back
		// to the user's location.
		try {
			bounds = builder.build();
		} catch (IllegalStateException e) {
			/*
			 * La mappa non si può inizializzare con i marker perchè CIRO_POINTS è vuoto.
			 */
			Toast.makeText(getApplicationContext(), getString(R.string.no_punti_ciro), Toast.LENGTH_SHORT).show();
		}
		
		return bounds;
	}

	@Override
	public void onResume() {
		Log.e(tag, "+++ ON RESUME +++");
		
		super.onResume();
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		
		// When the check fails, the map is not set up; the check runs again on every resume.
		if (errorCode != ConnectionResult.SUCCESS) {
			/*
			 *  Google Play Services non disponibili.
			 *  La Activity mostra il dialog di errore fornito da GooglePlayServicesUtil.
			 */
			GooglePlayServicesUtil.getErrorDialog(errorCode, this, GOOGLE_SERVICES_DIALOG).show();
			LogCustom.i(tag, "Google Play Services error: " + errorCode);
		} else {
			setUpMapIfNeeded();
			
			/*
			 * InfoWindowAdapter personalizzato
			 */
			if (mMap != null) {
				// Reinstalled on every resume while the map exists; each call replaces the
				// previous adapter and listeners.
				mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));
				mMap.setOnInfoWindowClickListener(this);
				mMap.setOnMarkerClickListener(this);
			}
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Intent intent = new Intent(getApplicationContext(),PuntoCiroPrenotazioneActivity.class);
		// Passes the point id kept in the snippet by inizializzaCiroPointsMarker to the booking
		// screen.
		intent.putExtra(getString(R.string.extra_puntoCiroId), marker.getSnippet());
		startActivity(intent);
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		String idPuntoCiro = marker.getSnippet();
		// Availability is checked from the current moment, formatted with the service input
		// formatter.
		String partenza = StaticValues.serviceDateFormatterasInput.format(Calendar.getInstance().getTime());
		// Parameters: a leading "0", the point id from the snippet, and the start time.
		String[] checkDisponibilitaSaParams = {"0", idPuntoCiro, partenza};
		
		if(Net.isOnline(getApplicationContext())){
			new ATCheckDispoVetture() {
				
				@Override
				public void checkDisponibilitaCallback(ArrayList<String> retValue) {
					if(retValue.size()==0 || retValue.get(0).equals(StaticValues.TIMEOUT_ERROR)){
						Toast.makeText(getApplicationContext(), getString(R.string.errore_no_server), Toast.LENGTH_SHORT).show();
						/*
						 * Nascondo la Window.
						 */
						marker.hideInfoWindow();
					} else {
						// The first element is parsed as an integer. Zero means available, so the
						// info window is opened. Any other code shows the server message from the
						// second element and hides the window.
						if(Integer.parseInt(retValue.get(0)) == 0){
							marker.showInfoWindow();
						} else {
							Toast.makeText(getApplicationContext(), retValue.get(1), Toast.LENGTH_LONG).show();
							marker.hideInfoWindow();
						}
					}
				}
			}.execute(checkDisponibilitaSaParams);
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.erroreNoConnessione), Toast.LENGTH_SHORT).show();
		}		
		
		// Returning false keeps the map's default marker handling, which moves the camera and
		// opens the info window. The availability callback then reopens or hides that window.
		return false;
	}	

}
