// Stand-in for com.geetest.captcha.GTCaptcha4Config (geetest captcha settings, a service not rebuilt): holds what the builder is given.
package com.geetest.captcha;

public class GTCaptcha4Config {
    final boolean debug;
    final int timeOut;
    final boolean canceledOnTouchOutside;
    final String language;

    private GTCaptcha4Config(Builder b) {
        debug = b.debug;
        timeOut = b.timeOut;
        canceledOnTouchOutside = b.canceledOnTouchOutside;
        language = b.language;
    }

    public static class Builder {
        private boolean debug;
        private int timeOut = 10000;
        private boolean canceledOnTouchOutside = true;
        private String language;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceled) {
            this.canceledOnTouchOutside = canceled;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public GTCaptcha4Config build() {
            return new GTCaptcha4Config(this);
        }
    }
}
