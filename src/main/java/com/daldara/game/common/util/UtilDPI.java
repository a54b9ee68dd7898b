/*
 * Converts dp to pixels using the display density, rounded to nearest: at density 1.5, 3 dp gives
 * (int)(4.5 + 0.5) = 5.
 */
package com.daldara.game.common.util;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class UtilDPI {

    public static int getInt(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
