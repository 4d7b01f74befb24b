// Stand-in for the QQ open SDK (sharing through the QQ app, not rebuilt): hands a share to the QQ app when it is installed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * A share starts the QQ app with the share's values as extras; the activity's result, passed to
 * onActivityResultData, completes the share (RESULT_OK) or cancels it. Without QQ the share's
 * listener gets an error.
 */
public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_QQ_SHARE = 0x7151;
    private static final int REQUEST_QZONE_SHARE = 0x7152;
    private static IUiListener pendingListener;

    private Tencent() {
    }

    /**
     * The app id is ignored here, while the QQ SDK identifies the app to QQ with it on each share.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QZONE_SHARE);
    }

    private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
        if (!isQQInstalled(activity)) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
            return;
        }
        pendingListener = listener;
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).setType("text/plain")
                .putExtras(params).putExtra("qzone", requestCode == REQUEST_QZONE_SHARE);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The result goes to the listener the share was started with, or else to the one given here.
     * Returns false for a result that is not a share's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        IUiListener target = pendingListener != null ? pendingListener : listener;
        pendingListener = null;
        if (target != null) {
            if (resultCode == Activity.RESULT_OK) {
                target.onComplete(data == null ? null : data.getExtras());
            } else {
                target.onCancel();
            }
        }
        return true;
    }
}
