// Stand-in for play-services-maps' MapsInitializer, which no registry here serves: nothing to set up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {}

    /** Returns ConnectionResult.SUCCESS (0). */
    public static int initialize(Context context) { return 0; }
}
