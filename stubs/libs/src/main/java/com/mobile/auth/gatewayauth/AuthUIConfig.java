// Stand-in for the Aliyun number-auth SDK (one-key sign-in, not rebuilt): the look of the login page, kept as named values.
package com.mobile.auth.gatewayauth;

import android.os.Bundle;

/**
 * Each setting is only kept as a named Bundle value and none is applied. In the Aliyun number-auth
 * SDK these settings style its one-key login page, and its builder has many more setters.
 */
public class AuthUIConfig {
    final Bundle values;

    AuthUIConfig(Bundle values) {
        this.values = values;
    }

    public static class Builder {
        private final Bundle values = new Bundle();

        public Builder setLightColor(boolean lightColor) {
            values.putBoolean("lightColor", lightColor);
            return this;
        }

        public Builder setNavHidden(boolean navHidden) {
            values.putBoolean("navHidden", navHidden);
            return this;
        }

        public Builder setNavColor(int navColor) {
            values.putInt("navColor", navColor);
            return this;
        }

        public Builder setLogBtnText(String logBtnText) {
            values.putString("logBtnText", logBtnText);
            return this;
        }

        public Builder setSwitchAccHidden(boolean switchAccHidden) {
            values.putBoolean("switchAccHidden", switchAccHidden);
            return this;
        }

        public Builder setSloganTextSize(int sloganTextSize) {
            values.putInt("sloganTextSize", sloganTextSize);
            return this;
        }

        public Builder setCheckboxHidden(boolean checkboxHidden) {
            values.putBoolean("checkboxHidden", checkboxHidden);
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            values.putStringArray("appPrivacyOne", new String[]{name, url});
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            values.putStringArray("appPrivacyTwo", new String[]{name, url});
            return this;
        }

        public Builder setPrivacyBefore(String privacyBefore) {
            values.putString("privacyBefore", privacyBefore);
            return this;
        }

        public Builder setPrivacyTextSize(int privacyTextSize) {
            values.putInt("privacyTextSize", privacyTextSize);
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(values);
        }
    }
}
