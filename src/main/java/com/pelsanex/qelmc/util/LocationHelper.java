package com.pelsanex.qelmc.util;

import android.location.Location;

/**
 * Conversions between geodetic coordinates (WGS 84), Earth-centred Earth-fixed (ECEF) coordinates
 * and local East-North-Up (ENU) coordinates, in metres.
 */
public class LocationHelper {

    // WGS 84 semi-major axis (m) and first eccentricity squared
    private static final double WGS84_A = 6378137.0;
    private static final double WGS84_E2 = 6.69437999014e-3;

    /**
     * Latitude, longitude and altitude of the location as ECEF {x, y, z}.
     */
    public static float[] WSG84toECEF(Location location) {
        double lat = Math.toRadians(location.getLatitude());
        double lon = Math.toRadians(location.getLongitude());
        double h = location.getAltitude();

        double sinLat = Math.sin(lat);
        double cosLat = Math.cos(lat);
        // prime vertical radius of curvature
        double n = WGS84_A / Math.sqrt(1.0 - WGS84_E2 * sinLat * sinLat);

        return new float[] {
                (float) ((n + h) * cosLat * Math.cos(lon)),
                (float) ((n + h) * cosLat * Math.sin(lon)),
                (float) ((n * (1.0 - WGS84_E2) + h) * sinLat)
        };
    }

    /**
     * The ECEF point ecefPoint seen from origin (whose ECEF form is ecefOrigin) as a homogeneous
     * ENU vector {east, north, up, 1}, ready for a 4x4 matrix.
     */
    public static float[] ECEFtoENU(Location origin, float[] ecefOrigin, float[] ecefPoint) {
        double lat = Math.toRadians(origin.getLatitude());
        double lon = Math.toRadians(origin.getLongitude());
        double sinLat = Math.sin(lat);
        double cosLat = Math.cos(lat);
        double sinLon = Math.sin(lon);
        double cosLon = Math.cos(lon);

        double dx = ecefPoint[0] - ecefOrigin[0];
        double dy = ecefPoint[1] - ecefOrigin[1];
        double dz = ecefPoint[2] - ecefOrigin[2];

        double east = -sinLon * dx + cosLon * dy;
        double north = -sinLat * cosLon * dx - sinLat * sinLon * dy + cosLat * dz;
        double up = cosLat * cosLon * dx + cosLat * sinLon * dy + sinLat * dz;

        return new float[] {(float) east, (float) north, (float) up, 1};
    }
}
