/*
 * Converts dp to pixels using the display density plus 0.5, and sp to pixels using the scaled
 * density.
 */
package cn.net.zalvotia.CircleProgress;

import android.content.res.Resources;

public final class Utils {

    private Utils(){}

    public static float dp2px(Resources resources, float dp){
        final float scale = resources.getDisplayMetrics().density;
        return  dp * scale + 0.5f;
    }

    public static float sp2px(Resources resources, float sp){
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return sp * scale;
    }

}
