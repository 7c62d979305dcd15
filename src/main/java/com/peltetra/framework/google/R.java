package com.peltetra.framework.google;

public final class R {
    private R() {}

    public static final class color {
        public static final int colorAccent = 2130968638;
        public static final int colorPrimary = 2130968639;
        public static final int colorPrimaryDark = 2130968640;

        private color() {}
    }

    public static final class drawable {
        public static final int ic_launcher = 2131099835;

        private drawable() {}
    }

    public static final class string {
        public static final int app_misconfigured = 2131558433;
        public static final int app_name = 2131558434;
        public static final int gamehelper_app_misconfigured = 2131558484;
        public static final int gamehelper_license_failed = 2131558485;
        public static final int gamehelper_sign_in_failed = 2131558486;
        public static final int gamehelper_unknown_error = 2131558487;
        public static final int license_failed = 2131558493;
        public static final int server_client_id = 2131558515;
        public static final int sign_in_failed = 2131558516;
        public static final int signin_other_error = 2131558517;
        public static final int unknown_error = 2131558519;

        private string() {}
    }

    public static final class style {
        public static final int AppTheme = 2131623942;
        public static final int plugin_google_rstyles = 2131624346;

        private style() {}
    }
}
