/*
 * Stand-in for Google Maps' BitmapDescriptor: draws nothing; holds the resource id.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
