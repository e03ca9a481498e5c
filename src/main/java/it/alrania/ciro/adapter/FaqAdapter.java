/*
 * Supplies a list view with four FAQ rows, all filled in the constructor from the same loremIpsum
 * string resource. Each entry is a one-element String array, and getView shows its element 0.
 * getItem returns the whole array, and getItemId returns the position.
 */
package it.alrania.ciro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.alrania.ciro.R;

import java.util.ArrayList;

public class FaqAdapter extends BaseAdapter {

    private Context context;
    protected ArrayList<String[]> listaFaqAdapter;

    private LayoutInflater mInflater;
    protected ArrayList<String> scheduleNames;

    // Constructor
    public FaqAdapter(Context ctx) {
        context = ctx;
        listaFaqAdapter = new ArrayList<String[]>();
        // Only index 0 of each array is read by getView, so any further elements would not be
        // shown.
        listaFaqAdapter.add(new String[]{context.getString(R.string.loremIpsum)});
        listaFaqAdapter.add(new String[]{context.getString(R.string.loremIpsum)});
        listaFaqAdapter.add(new String[]{context.getString(R.string.loremIpsum)});
        listaFaqAdapter.add(new String[]{context.getString(R.string.loremIpsum)});
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // A recycled row is reused; only a missing one is inflated from faq_item.
        if (v == null) {
            v = mInflater.inflate(R.layout.faq_item, null);
        }

        TextView tvFaq = (TextView) v.findViewById(R.id.tvFaq);

        tvFaq.setText("" + listaFaqAdapter.get(position)[0]);

        return v;
    }

    @Override
    public int getCount() {
        return listaFaqAdapter.size();
    }

    @Override
    public Object getItem(int position) {
        return listaFaqAdapter.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
