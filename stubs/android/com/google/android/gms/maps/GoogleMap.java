/*
 * Stand-in for Google Maps' GoogleMap: draws no map. Markers become plain tappable
 * Views in the SupportMapFragment's view; tapping one calls the OnMarkerClickListener
 * and, unless it returns true, shows the marker's info window (the InfoWindowAdapter's
 * view) in the map's view; tapping that window calls the OnInfoWindowClickListener.
 * The camera does not move; there is never a known location.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private static final int MARKER_HEIGHT_DP = 48;

    private final List<MapMarker> mMarkers = new ArrayList<MapMarker>();
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;

    private FrameLayout mRoot;
    private LinearLayout mMarkerList;
    private View mShownWindow;
    private MapMarker mShownMarker;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public Location getMyLocation() {
        return null;
    }

    public void animateCamera(CameraUpdate update) {
    }

    public Marker addMarker(MarkerOptions options) {
        MapMarker marker = new MapMarker(options);
        mMarkers.add(marker);
        if (mMarkerList != null) {
            addMarkerView(marker);
        }
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /** Called by SupportMapFragment when its view is created. */
    void attach(FrameLayout root, LinearLayout markerList) {
        detach();
        mRoot = root;
        mMarkerList = markerList;
        for (MapMarker marker : mMarkers) {
            addMarkerView(marker);
        }
    }

    /** Called by SupportMapFragment when its view goes away. */
    void detach() {
        removeShownWindow();
        if (mMarkerList != null) {
            mMarkerList.removeAllViews();
        }
        mRoot = null;
        mMarkerList = null;
    }

    private void addMarkerView(final MapMarker marker) {
        Context context = mMarkerList.getContext();
        View view = new View(context);
        view.setContentDescription(marker.title());
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarkerTapped(marker);
            }
        });
        int height = (int) (MARKER_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        mMarkerList.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    private void onMarkerTapped(MapMarker marker) {
        boolean consumed = false;
        if (mOnMarkerClickListener != null) {
            consumed = mOnMarkerClickListener.onMarkerClick(marker);
        }
        if (!consumed) {
            marker.showInfoWindow();
        }
    }

    private void showInfoWindow(final MapMarker marker) {
        removeShownWindow();
        // With no adapter set nothing is shown, whereas the real map then shows its default window
        // with the marker's title and snippet.
        if (mInfoWindowAdapter == null || mRoot == null) {
            return;
        }
        View window = mInfoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            // The contents view is shown bare; the real map puts getInfoContents' view inside its
            // default window frame, and shows that default window when both methods give null.
            window = mInfoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            return;
        }
        ViewParent parent = window.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(window);
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        // Added as a live view whose children could take their own clicks, unlike the real map,
        // which draws the info window as a static image and takes clicks only on the whole window.
        mRoot.addView(window, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        mShownWindow = window;
        mShownMarker = marker;
    }

    private void hideInfoWindow(MapMarker marker) {
        if (mShownMarker == marker) {
            removeShownWindow();
        }
    }

    private void removeShownWindow() {
        if (mShownWindow != null) {
            ViewParent parent = mShownWindow.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mShownWindow);
            }
        }
        mShownWindow = null;
        mShownMarker = null;
    }

    /** A marker that belongs to this map. */
    private final class MapMarker extends Marker {

        MapMarker(MarkerOptions options) {
            super(options);
        }

        String title() {
            return getTitle();
        }

        @Override
        public void showInfoWindow() {
            GoogleMap.this.showInfoWindow(this);
        }

        @Override
        public void hideInfoWindow() {
            GoogleMap.this.hideInfoWindow(this);
        }
    }
}
