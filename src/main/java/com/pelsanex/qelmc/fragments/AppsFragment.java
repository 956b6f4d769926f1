package com.pelsanex.qelmc.fragments;

import com.pelsanex.appwheel.MLAppsWheelFragment;

/**
 * The apps wheel (MLAppsWheelFragment) as a screen of MainActivity.
 */
public class AppsFragment extends MLAppsWheelFragment {

    public static AppsFragment build() {
        return new AppsFragment();
    }
}
