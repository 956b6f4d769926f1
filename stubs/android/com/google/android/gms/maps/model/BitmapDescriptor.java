// Stand-in for play-services-maps' BitmapDescriptor, which no registry here serves: names a marker image resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) { this.resourceId = resourceId; }
}
