package lk.slgeek.app;

public final class R {

    
    private R() {}
    
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_foreground = 2131165309;
        public static int splash_background = 2131165325;
        public static int android12splash = 2131165263;
        public static int launch_background = 2131165310;
        public static int background = 2131165271;
    }
    
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
    }
    
    public static final class color {
        private color() {}
        public static int notification_color = 2131034194;
        public static int ic_launcher_background = 2131034180;
    }
    
    public static final class xml {
        private xml() {}
        public static int file_provider_paths = 2131886081;
        public static int network_security_config = 2131886085;
    }
    
    public static final class style {
        private style() {}
        public static int NormalTheme = 2131755173;
        public static int LaunchTheme = 2131755172;
        public static int UCropTheme = 2131755325;
    }
    
    public static final class layout {
        private layout() {}
        public static int widget_news_row = 2131492864;
        public static int widget_news = 2131492865;
    }
    
    public static final class id {
        private id() {}
        public static int row_title = 2131230720;
        public static int row_image = 2131230721;
        public static int news_list = 2131230722;
    }
    
    public static final class string {
        private string() {}
        public static int gcm_defaultSenderId = 2131689546;
        public static int google_api_key = 2131689547;
        public static int google_app_id = 2131689548;
        public static int google_crash_reporting_api_key = 2131689549;
        public static int google_storage_bucket = 2131689550;
        public static int project_id = 2131689554;
    }
}
