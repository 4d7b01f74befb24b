package com.selrelia.android.adapay;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int failed = 2131689534;
        public static final int params_error = 2131689543;
        public static final int network_error = 2131689542;
        public static final int success = 2131689554;
        public static final int cancel = 2131689516;
        public static final int empty_pay_info = 2131689520;
        public static final int empty_pay_result = 2131689521;
        public static final int create_payment_failed = 2131689519;
        public static final int payment_cancelled = 2131689549;
        public static final int processing = 2131689551;
    }
}
