// Stand-in for the Aliyun number-auth SDK (one-key sign-in, not rebuilt): receives the sign-in token or the failure, as JSON.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
