package com.talvemex.ams.ptr.resources;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static final int app_icon = 2131558400;

        public static final int layer_background = 2131558402;

        public static final int layer_foreground = 2131558403;
        private mipmap() {}
    }

    public static final class string {
        public static final int honor_appid = 0x7f100073;
        public static final int honor_cpid = 0x7f100074;

        private string() {
        }
    }
    public static final class style {
        public static final int GameThemeSelector = 0x7f1100c9;

        private style() {
        }
    }
}
