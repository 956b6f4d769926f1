// Stand-in for play-services-maps' UiSettings, which no registry here serves: the map has no
// buttons to show or hide.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {}
}
