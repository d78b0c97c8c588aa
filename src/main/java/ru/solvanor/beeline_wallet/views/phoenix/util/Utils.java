/*
 * Converts dp to pixels using the display density.
 */
package ru.solvanor.beeline_wallet.views.phoenix.util;

import android.content.Context;

public class Utils {

    public static float convertDpToPixel(Context context, int dp) {
        // Returns a float that callers truncate, e.g. 120 dp at density 2.75 gives 330 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
