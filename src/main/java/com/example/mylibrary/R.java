package com.example.mylibrary;

public final class R {

    public static final class string {
        public static int app_name = 2131623968;
        public static int apple_login_client_id = 2131623969;
        public static int apple_login_redirect_url = 2131623970;
        public static int default_notification_channel_id = 2131624014;
        public static int default_notification_channel_name = 2131624015;
        public static int facebook_app_id = 2131624018;
        public static int facebook_client_token = 2131624019;
        public static int fb_login_protocol_scheme = 2131624020;
        public static int fcm_message = 2131624022;
        public static int g_server_client_id = 2131624023;
        public static int notification_channel_id = 2131624032;
        public static int notification_channel_name = 2131624033;

        private string() {
        }

    }

    private R() {
    }
}
