package com.vk.api.sdk;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int progress = 2131231072;
        public static final int webView = 2131231240;

        private id() {
        }
    }

    public static final class layout {
        public static final int vk_webview_auth_dialog = 2131427474;

        private layout() {
        }
    }

    public static final class string {
        public static final int vk_captcha_hint = 2131755305;
        public static final int vk_confirm = 2131755306;
        public static final int vk_retry = 2131755307;

        private string() {
        }
    }
    public static final class style {
        public static final int VK_Transparent = 2131820974;

        private style() {
        }
    }
}
