package com.talvemex.ams.libs;

public final class R {
    private R() {
    }

    public static final class string {
        public static int com_crashlytics_android_build_id = 2131623995;
        public static int com_google_firebase_crashlytics_unity_version = 2131623996;
        public static int default_android_client_id = 2131624042;
        public static int default_web_client_id = 2131624043;
        public static int firebase_database_url = 2131624051;
        public static int gcm_defaultSenderId = 2131624057;
        public static int google_api_key = 2131624058;
        public static int google_app_id = 2131624059;
        public static int google_crash_reporting_api_key = 2131624060;
        public static int google_storage_bucket = 2131624061;
        public static int honor_appid = 2131624063;
        public static int honor_cpid = 2131624064;
        public static int project_id = 2131624089;

        private string() {
        }
    }

    public static final class style {
        public static int GameThemeSelector = 2131689673;

        private style() {
        }
    }
}
