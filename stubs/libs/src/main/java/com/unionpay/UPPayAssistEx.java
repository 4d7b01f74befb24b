// Stand-in for the UnionPay payment plugin (billing, not rebuilt): no plugin here, so nothing is paid.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
    /** The payment plugin is not installed; startPay answers so and opens nothing. */
    public static final int PLUGIN_NOT_FOUND = -1;

    /**
     * This always answers not found, even where UnionPay's plugin is installed.
     */
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return PLUGIN_NOT_FOUND;
    }
}
