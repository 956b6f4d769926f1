// Stand-in for robototextview's old com.devspark.robototextview.RobotoTypefaceManager, whose
// obtaintTypeface no served version has: hands on to the served (2.4.3)
// util.RobotoTypefaceManager.obtainTypeface, whose typeface numbers are used as given
// (e.g. 8 = Roboto Bold, 16 = Roboto Condensed Bold).
package com.devspark.robototextview;

import android.content.Context;
import android.graphics.Typeface;

public class RobotoTypefaceManager {
    public static Typeface obtaintTypeface(Context context, int typefaceValue) {
        return com.devspark.robototextview.util.RobotoTypefaceManager.obtainTypeface(context, typefaceValue);
    }
}
