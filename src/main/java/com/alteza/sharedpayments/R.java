package com.alteza.sharedpayments;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notify_panel_notification_icon_bg = 0x7f010008;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f050005;
    }
}
