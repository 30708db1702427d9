/*
 * Converts dp to pixels: 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which is cast to 5.
 */
package com.ixvinor.util;

import android.content.Context;

public class DimenUtils {

    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
