// Stand-in for the Aliyun number-auth SDK (one-key sign-in, not rebuilt): no carrier network here, so one-key sign-in is unavailable unless a test sets it up.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The environment check fails, and a token request reports failure, until a test calls
 * setTestEnvironment; then the request hands that token to the listener as {"token": ...}.
 * There is no login page: the token (or failure) arrives on the main thread right away.
 */
public class PhoneNumberAuthHelper {
    private static boolean envAvailable;
    private static String testToken;

    private final TokenResultListener listener;
    private boolean loggerEnabled;
    private String sdkInfo;
    private AuthUIConfig uiConfig;
    private AuthRegisterXmlConfig xmlConfig;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    /** For tests only: whether the carrier sign-in works and the token it hands out. */
    public static void setTestEnvironment(boolean available, String token) {
        envAvailable = available;
        testToken = token;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public void setLoggerEnable(boolean enable) {
        loggerEnabled = enable;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public boolean checkEnvAvailable() {
        return envAvailable;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfig = config;
    }

    /**
     * This stub ignores timeoutMillis and context. The Aliyun SDK gives up on the request once
     * that timeout passes.
     */
    public void getLoginToken(Context context, int timeoutMillis) {
        final boolean ok = envAvailable && testToken != null;
        final String result = ok ? json("token", testToken) : json("msg", "No carrier network for one-key sign-in");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onTokenSuccess(result);
                } else {
                    listener.onTokenFailed(result);
                }
            }
        });
    }

    /** There is no login page to close. */
    public void quitLoginPage() {
    }

    private static String json(String key, String value) {
        try {
            return new JSONObject().put(key, value).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
