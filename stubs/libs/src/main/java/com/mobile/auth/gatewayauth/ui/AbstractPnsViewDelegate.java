// Stand-in for the Aliyun number-auth SDK (one-key sign-in, not rebuilt): sets up the views of a custom login-page layout.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);
}
