/*
 * Static helpers for the payment flow: checking launch parameters, parsing a Payment from JSON
 * with fastjson, and reporting a result code and message to a PayCallback.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.selrelia.android.adapay.PayCallback;
import com.selrelia.android.adapay.bean.PayResult;
import com.selrelia.android.adapay.bean.Payment;

public class PayUtils {

    /** Returns true when the parameters are invalid. */
    public static boolean validateParams(Activity activity, String orderInfo) {
        // A null activity is checked before an empty order, so only the first problem is logged.
        if (activity == null) {
            Log.e("adapay_log", "activity can't be null when start alipay");
            return true;
        } else if (TextUtils.isEmpty(orderInfo)) {
            Log.e("adapay_log", "order info is empty");
            return true;
        } else {
            return false;
        }
    }

    public static Payment parsePayment(String paramJson) {
        try {
            return JSON.parseObject(paramJson, Payment.class);
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse exception yields null, so callers must null-check the Payment.
            return null;
        }
    }

    public static void notifyResult(String resultCode, String resultMsg, PayCallback callback) {
        if (callback != null) {
            // Unlike PaymentLauncher.notifyResult, this result carries no id, order number or
            // amount.
            PayResult returnInfo = new PayResult();
            returnInfo.setResultCode(resultCode);
            returnInfo.setResultMsg(resultMsg);
            callback.onPayment(returnInfo);
        }
    }
}
