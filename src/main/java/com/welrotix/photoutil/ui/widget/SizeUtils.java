/*
 * Converts between dp, sp and pixels using the application's display metrics, with density for dp
 * and scaledDensity for sp. Each result adds 0.5 before truncating to int, which rounds positive
 * values to the nearest integer; for example, 10dp at density 2.75 gives 27.5 + 0.5, which is 28.
 */
package com.welrotix.photoutil.ui.widget;

import com.welrotix.photoutil.App;

class SizeUtils {
    public static int dp2px(float value) {
        final float scale = App.instance.getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    public static int px2dp(float value) {
        final float scale = App.instance.getResources().getDisplayMetrics().density;
        return (int) (value / scale + 0.5f);
    }

    public static int sp2px(float value) {
        final float scale = App.instance.getResources().getDisplayMetrics().scaledDensity;
        return (int) (value * scale + 0.5f);
    }

    public static int px2sp(float value) {
        final float scale = App.instance.getResources().getDisplayMetrics().scaledDensity;
        return (int) (value / scale + 0.5f);
    }
}
