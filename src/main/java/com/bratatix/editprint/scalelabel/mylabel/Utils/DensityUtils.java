/*
 * Converts dp to pixels using the screen density and rounds to the nearest pixel: 10 dp at density
 * 2.75 gives 27.5 + 0.5 → 28 px.
 */
package com.bratatix.editprint.scalelabel.mylabel.Utils;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
