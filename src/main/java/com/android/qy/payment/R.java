package com.android.qy.payment;

/**
 * 资源文件配置
 *
 */

public final class R {
    private R() {}

    public static final class raw {
        public static final int com_android_billingclient_heterodyne_info = 2131755008;
        public static final int com_android_billingclient_registration_info = 2131755009;
        private raw() {}
    }

    public static final class xml {
        public static final int com_android_billingclient_phenotype = 2132017157;
        private xml() {}
    }

    public static final class string {
        public static final int alipay_standard_sdk_loading = 2131820715;
        public static final int alipay_standard_sdk_loading_go_auth = 2131820716;
        public static final int alipay_standard_sdk_loading_go_pay = 2131820717;

        public static final int msg_wechat_pay_success = 2131821370;
        public static final int msg_wechat_req_param_error = 2131821373;
        public static final int msg_wechat_req_param_empty = 2131821372;
        public static final int msg_wechat_not_install = 2131821368;
        public static final int msg_wechat_pay_unknown = 2131821371;
        public static final int msg_wechat_pay_cancel = 2131821369;
        public static final int msg_wechat_key_empty = 2131821367;
        public static final int msg_wechat_uninstall_hint = 2131821374;

        public static final int msg_google_pay_credentials_upload_failed = 2131821331;
        public static final int msg_google_not_yet_paid = 2131821329;
        public static final int msg_google_user_cancel_pay = 2131821335;
        public static final int msg_google_payment_exception = 2131821332;
        public static final int msg_google_payment_failure = 2131821333;
        public static final int msg_google_param_deletion = 2131821330;
        public static final int msg_google_suite_deletion = 2131821334;

        public static final int msg_alipay_signing_pay_hint = 2131821282;
        public static final int msg_alipay_uninstall_hint = 2131821283;
        public static final int msg_alipay_pay_cancel = 2131821280;
        public static final int msg_alipay_req_param_empty = 2131821281;
        public static final int msg_alipay_param_deletion = 2131821279;

        public static final int msg_sdk_not_contain_google = 2131821343;
        public static final int msg_sdk_pay_type_not_support = 2131821345;
        public static final int msg_sdk_not_contain_alipay = 2131821342;
        public static final int msg_sdk_not_contain_wechat = 2131821344;

        private string() {}
    }
}
