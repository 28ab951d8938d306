package com.obsatix.notifylib;

public final class R {

    public static final class color {
        public static int green = 2131034212;
        public static int primary_color = 2131034256;
        public static int privacy_cancel_btn_bg = 2131034265;
        public static int privacy_dialog_bg = 2131034266;
        public static int v2_common_content_color = 2131034282;
        public static int v2_common_title_color = 2131034283;
        public static int white = 2131034284;

        private color() {
        }
    }

    public static final class dimen {
        public static int dp10 = 2131099803;
        public static int dp120 = 2131099804;
        public static int dp14 = 2131099805;
        public static int dp15 = 2131099806;
        public static int dp16 = 2131099807;
        public static int dp20 = 2131099808;
        public static int dp300 = 2131099809;
        public static int dp37 = 2131099810;
        public static int dp4 = 2131099811;
        public static int dp500 = 2131099812;
        public static int dp72 = 2131099813;
        public static int sp14 = 2131099890;
        public static int sp16 = 2131099891;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int app_icon = 2131165271;
        public static int ic_notification = 2131165347;
        public static int ic_notification2 = 2131165348;
        public static int privacy_cancel_bg = 2131165365;
        public static int privacy_confirm_bg = 2131165366;
        public static int privacy_dialog_bg = 2131165367;

        private drawable() {
        }
    }

    private R() {
    }

    public static final class id {
        public static int bottom_container = 2131230791;
        public static int cancel = 2131230800;
        public static int center_container = 2131230804;
        public static int confirm = 2131230823;
        public static int textView = 2131230995;
        public static int title = 2131231001;

        private id() {
        }
    }

    public static final class layout {
        public static int dialog_privacy = 2131427379;
        public static int dialog_privacy_alert = 2131427380;
        public static int dialog_privacy_alert_oppo = 2131427381;
        public static int dialog_privacy_cancel = 2131427382;

        private layout() {
        }
    }

    public static final class string {
        public static int app_id = 2131623980;
        public static int app_misconfigured = 2131623981;
        public static int app_name = 2131623982;
        public static int branch_key = 2131623985;
        public static int confirm = 2131624038;
        public static int confirm_submit = 2131624039;
        public static int content = 2131624040;
        public static int dialog_cancel = 2131624044;
        public static int gamehelper_app_misconfigured = 2131624053;
        public static int gamehelper_license_failed = 2131624054;
        public static int gamehelper_sign_in_failed = 2131624055;
        public static int gamehelper_unknown_error = 2131624056;
        public static int license_failed = 2131624065;
        public static int plus_generic_error = 2131624087;
        public static int privacy_dialog_title = 2131624088;
        public static int sign_in_failed = 2131624098;
        public static int unknown_error = 2131624100;

        private string() {
        }
    }

    public static final class integer {
        public static int com_vk_sdk_AppId = 2131296261;

        private integer() {
        }
    }
}
