/*
 * Stand-in for Google Maps' Marker: carries the options it was added with; the
 * map it belongs to (GoogleMap) subclasses it to show and hide its info window.
 */
package com.google.android.gms.maps.model;

public class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;

    protected Marker(MarkerOptions options) {
        mPosition = options.position;
        mTitle = options.title;
        mSnippet = options.snippet;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void showInfoWindow() {
        // no map: nothing to show
    }

    public void hideInfoWindow() {
        // no map: nothing to hide
    }

    protected String getTitle() {
        return mTitle;
    }
}
