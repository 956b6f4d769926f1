package com.pelsanex.qelmc.jobs;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Test-side Bitmap shadow: scaling a recycled bitmap throws, as on a device, where Robolectric's
 * legacy shadow lets it pass.
 */
@Implements(Bitmap.class)
public class RecycledBitmapShadow extends ShadowLegacyBitmap {

    @Implementation
    protected static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
        if (src.isRecycled()) throw new IllegalArgumentException("cannot use a recycled source in createBitmap");
        return ShadowLegacyBitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
    }
}
