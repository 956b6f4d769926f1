/*
 * Generates random points around a fixed reference location and projects locations onto screen
 * pixels for an augmented-reality view. getRandomLocation offsets the reference by random amounts
 * within fixed spreads. convertLocationToCameraPoint goes from geodetic to ECEF to east-north-up
 * relative to the reference, whose ECEF form is computed once at class load. It then applies the
 * caller's projection matrix and maps the result to screen coordinates, returning null behind the
 * camera. Both methods read shared static state, and the conversion reuses one static vector.
 */
package com.pelsanex.blueticket.cuisto;

import android.graphics.PointF;
import android.location.Location;
import android.opengl.Matrix;

import com.pelsanex.qelmc.util.Drand48;
import com.pelsanex.qelmc.util.LocationHelper;

public class ARTools {

    private static final float randomLatitudeSpread = 0.04f;
    private static final float randomLongitudeSpread = 0.07f;
    private static final float randomAltitudeSpread = 3500f;

    // current location, as an Android Location
    private static final Location currentLocation = new Location("");
    /**
     * Scratch output of the matrix multiply, overwritten on every conversion; the returned PointF
     * copies its floats, so nothing keeps a reference to it.
     */
    private static final float[] cameraCoordinateVector = new float[4];
    private static final float[] currentLocationInECEF;

    static {
        // fixed reference location
        ARTools.currentLocation.setLatitude(48.884831);
        ARTools.currentLocation.setLongitude(2.268510);
        ARTools.currentLocation.setAltitude(0);

        currentLocationInECEF = LocationHelper.WSG84toECEF(ARTools.currentLocation);
    }

    static Location getRandomLocation(String name) {
        double r_latitude = Drand48.nextDouble();
        double r_longitude = Drand48.nextDouble();
        double r_altitudeAdjustmentRatio = Drand48.nextDouble();

        // get adjustments to add to current location
        double latitudeAdjustment = -randomLatitudeSpread / 2 + r_latitude * randomLatitudeSpread;
        // Each adjustment spans minus half to plus half its spread; with a random value of 0.75,
        // longitude gets -0.035 + 0.0525 = +0.0175 degrees.
        double longitudeAdjustment = -randomLongitudeSpread / 2 + r_longitude * randomLongitudeSpread;
        double altitudeAdjustment = -randomAltitudeSpread / 2 + r_altitudeAdjustmentRatio * randomAltitudeSpread;

        // create new location
        Location newLocation = new Location(name);
        newLocation.setLatitude(ARTools.currentLocation.getLatitude() + latitudeAdjustment);
        newLocation.setLongitude(ARTools.currentLocation.getLongitude() + longitudeAdjustment);
        newLocation.setAltitude(altitudeAdjustment);

        return newLocation;
    }

    static PointF convertLocationToCameraPoint(
            final float xProjectionMatrix[],
            final float xScreenWidth,
            final float xScreenHeight,
            Location xLocation
    ) {
        // Convert from geodetic to ECEF
        float[] locationInECEF = LocationHelper.WSG84toECEF(xLocation);

        // Location in ENU (local east, north, up)
        float[] locationInENU = LocationHelper.ECEFtoENU(ARTools.currentLocation, currentLocationInECEF, locationInECEF);

        // getting clip coordinates
        Matrix.multiplyMV(cameraCoordinateVector, 0, xProjectionMatrix, 0, locationInENU, 0);

        // checking if we're behind camera
        if (cameraCoordinateVector[2] > 0) {
            return null;
        }

        // convert normalized device coordinates to screen coordinates
        float xNDC = (0.5f + cameraCoordinateVector[0] / cameraCoordinateVector[3]) * xScreenWidth;
        float yNDC = (0.5f - cameraCoordinateVector[1] / cameraCoordinateVector[3]) * xScreenHeight;

        return new PointF(xNDC, yNDC);
    }

}
