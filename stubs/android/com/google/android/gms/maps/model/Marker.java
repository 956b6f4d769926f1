// Stand-in for play-services-maps' Marker, which no registry here serves: a marker kept by GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
    private static int nextId;
    private final String id = "m" + (nextId++);
    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public int getIconResourceId() { return icon == null ? 0 : icon.resourceId; }
    /** No info window is drawn: a tap on the marker stands for a tap on it. */
    public void setTitle(String title) {}
    public void setSnippet(String snippet) {}
}
