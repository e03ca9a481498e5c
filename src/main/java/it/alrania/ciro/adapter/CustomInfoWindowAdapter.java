/*
 * Builds the map marker info window from one inflated layout that is reused on every call.
 * getInfoWindow reads the marker snippet as a point id and looks the point up in
 * CiroPoints.CIRO_POINTS_MAP. It fills the title and address, then shows either a loading label or
 * the car and van counts, switching between the two on alternate calls through the loading flag.
 */
package it.alrania.ciro.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import it.alrania.ciro.CiroPoints;
import it.alrania.ciro.R;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Inflated once with a null parent, so all markers share this view and each call overwrites
     * what the previous call wrote.
     */
    private final View mWindow;

    private TextView tvTitolo, tvIndirizzo, tvCar, tvVan;
    private ImageView ivCar, ivVan;
    private Activity activity;
    /**
     * Starts false, so the first call flips it to true and shows the loading label, the second
     * shows the counts, the third loading again.
     */
    boolean loading = false;


    public CustomInfoWindowAdapter(Activity activity) {
        mWindow = activity.getLayoutInflater().inflate(R.layout.custom_info_window, null);
        tvCar = (TextView) mWindow.findViewById(R.id.tvCar);
        tvVan = (TextView) mWindow.findViewById(R.id.tvVan);
        ivCar = (ImageView) mWindow.findViewById(R.id.ivCar);
        ivVan = (ImageView) mWindow.findViewById(R.id.ivVan);
        tvIndirizzo = (TextView) mWindow.findViewById(R.id.tvIndirizzo);
        tvTitolo = (TextView) mWindow.findViewById(R.id.tvTitolo);
        this.activity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // alternates between the loading view and the info view on each call
        loading = !loading;

        // The snippet must hold the decimal id of a point in the map; a non-numeric snippet throws
        // NumberFormatException, and an unknown id gives null, which fails on the next use.
        int puntoCiroId = Integer.parseInt( marker.getSnippet() );
        CiroPoints.CiroPoint puntoCiro = CiroPoints.CIRO_POINTS_MAP.get(puntoCiroId);

        tvIndirizzo.setText(puntoCiro.getIndirizzo());
        tvTitolo.setText(puntoCiro.getNome().toUpperCase());

        if ( !loading ) {
            showInfo(puntoCiro);
        }
        else {
            showProgressBar();
        }

        return mWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow never returns null, so this fallback for default contents is not reached.
        return null;
    }

    private void showInfo(CiroPoints.CiroPoint puntoCiro) {
        mWindow.findViewById(R.id.tvLoading).setVisibility(View.GONE);
        mWindow.findViewById(R.id.llInfo).setVisibility(View.VISIBLE);

        setCarInfo(tvCar, ivCar, puntoCiro.getAuto());
        setVanInfo(tvVan, ivVan, puntoCiro.getVan());
    }

    private void showProgressBar() {
        mWindow.findViewById(R.id.tvLoading).setVisibility(View.VISIBLE);
        mWindow.findViewById(R.id.llInfo).setVisibility(View.GONE);
    }

    /**
     * Any value above zero is shown in blu with the blue car icon, while zero or less uses
     * arancio, so 3 shows "3" in blue and 0 shows "0" in orange.
     */
    private void setCarInfo(TextView text, ImageView image, int valore) {
        text.setText("" + valore);
        if ( valore > 0 ) {
            text.setTextColor(activity.getResources().getColor(R.color.blu));
            image.setBackgroundResource(R.drawable.ic_car_blu);
        }
        else {
            text.setTextColor(activity.getResources().getColor(R.color.arancio));
            image.setBackgroundResource(R.drawable.ic_car_arancio);
        }
    }

    /**
     * Same colour rule as setCarInfo, with the van icons.
     */
    private void setVanInfo(TextView text, ImageView image, int valore) {
        text.setText("" + valore);
        if ( valore > 0 ) {
            text.setTextColor(activity.getResources().getColor(R.color.blu));
            image.setBackgroundResource(R.drawable.ic_van_blu);
        }
        else {
            text.setTextColor(activity.getResources().getColor(R.color.arancio));
            image.setBackgroundResource(R.drawable.ic_van_arancio);
        }
    }

}
