/*
 * Converts dp to pixels and reads the screen size in pixels from the display metrics.
 */
package com.valdelix.gxszxc.utils;

import android.app.Activity;
import android.content.Context;

public class PixelUtil {

    /**
     * dp 转 px（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest integer: 10 dp at
        // density 2.75 is 27.5 + 0.5, which truncates to 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getPhoneWidthPixels(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getPhoneHeightPixels(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
