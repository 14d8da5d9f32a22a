package com.qy.android.components.translator;

/**
 * Translator 资源类
 */
public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        /**
         * 默认通知图标
         */
        public static final int qy_translator_ic_def_notify_icon = 2131231445;
    }
}
