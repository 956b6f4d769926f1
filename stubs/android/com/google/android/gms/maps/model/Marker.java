// Stand-in for play-services-maps' Marker, which no registry here serves: a marker kept by GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
    private static int nextId;
    private final String id = "m" + (nextId++);
    private final LatLng position;
    private final BitmapDescriptor icon;
    private String title, snippet;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public int getIconResourceId() { return icon == null ? 0 : icon.resourceId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
}
