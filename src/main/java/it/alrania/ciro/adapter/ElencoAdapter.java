/*
 * Feeds a list view with one row per entry of CiroPoints.CIRO_POINTS, in list order. Each row
 * shows the point's name and its distance from the position given by the LocationReader, in
 * kilometres. Positions are used directly as indexes into that shared list.
 */
package it.alrania.ciro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.alrania.ciro.CiroPoints;
import it.alrania.ciro.R;
import it.alrania.ciro.utils.LocationReader;

import java.text.DecimalFormat;

public class ElencoAdapter extends BaseAdapter{

    private final String tag = "ElencoAdapter";

    private Context context;
    private LocationReader locationReader;

    private LayoutInflater mInflater;

    // Constructor
    public ElencoAdapter(Context ctx, LocationReader lr) {
        context = ctx;
        locationReader = lr;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // A recycled row is reused as is; only a missing one is inflated, and both texts are
        // rewritten every time.
        if (v == null) {
            v = mInflater.inflate(R.layout.elenco_item, null);
        }
        TextView tvPuntoCiro = (TextView) v.findViewById(R.id.tvPuntoCiro);
        TextView tvDistanza = (TextView) v.findViewById(R.id.tvDistanza);

        tvPuntoCiro.setText("" + CiroPoints.CIRO_POINTS.get(position).getNome());
        // Meters are divided by 1000.0 and formatted with at most one decimal, so 1234 m gives
        // 1.234 and prints "1.2" followed by the kilometri string.
        tvDistanza.setText(new DecimalFormat("#.#").format(CiroPoints.CIRO_POINTS.get(position).getDistanceInMeters(context, locationReader) / 1000.0) + context.getString(R.string.kilometri));

        return v;
    }

    @Override
    public int getCount() {
        return CiroPoints.CIRO_POINTS.size();
    }

    @Override
    public Object getItem(int position) {
        return CiroPoints.CIRO_POINTS.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the point's own id as a decimal string, which can differ from the position that
     * getItemId returns.
     */
    public String getPuntoCiroId(int position) {
        return Integer.toString(CiroPoints.CIRO_POINTS.get(position).getId());
    }
}
