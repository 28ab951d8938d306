package com.vk.api.sdk;

public final class R {
    private R() {
    }

    public static final class layout {
        public static int vk_webview_auth_dialog = 2131427412;

        private layout() {
        }
    }

    public static final class style {
        public static int VK_Transparent = 2131689864;

        private style() {
        }
    }

    public static final class id {
        public static int progress = 2131230924;
        public static int webView = 2131231027;

        private id() {
        }
    }

    public static final class string {
        public static int vk_captcha_hint = 2131624101;
        public static int vk_confirm = 2131624102;
        public static int vk_retry = 2131624103;

        private string() {
        }
    }
}
