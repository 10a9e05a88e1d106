package com.jp.woowaygames.hundredth;

public final class R {

    public static final class drawable {
        public static int app_banner = 2131165270;
        public static int unity_static_splash = 2131165346;

        private drawable() {
        }

    }

    public static final class mipmap {
        public static int app_icon = 2131492864;
        public static int app_icon_round = 2131492865;

        private mipmap() {
        }

    }

    public static final class string {
        public static int app_name = 2131623968;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131623972;
        public static int default_web_client_id = 2131624016;
        public static int game_view_content_description = 2131624024;
        public static int gcm_defaultSenderId = 2131624025;
        public static int google_api_key = 2131624026;
        public static int google_app_id = 2131624027;
        public static int google_crash_reporting_api_key = 2131624028;
        public static int google_storage_bucket = 2131624029;
        public static int project_id = 2131624035;

        private string() {
        }

    }

    private R() {
    }
}
