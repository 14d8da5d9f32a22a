/*
 * Immutable holder for one login's user id, user config and enterprise-auth flag. The constructor
 * is private, so instances come only from the nested Builder, either through its chained setters
 * or through the three-argument build.
 */
package net.garrimex.config;

import settings.AuthConfig;

/**
 * This class is used to e.g. carry the user login data
 */
public class LoginConfig {

    private final String userId;
    private final UserConfig userConfig;
    private final boolean isEnterpriseAuth;

    private LoginConfig(String userId, UserConfig userConfig, boolean isEnterpriseAuth) {
        this.userId = userId;
        this.userConfig = userConfig;
        this.isEnterpriseAuth = isEnterpriseAuth;
    }

    public UserConfig getUserConfig() {
        return userConfig;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isEnterpriseAuth() {
        return isEnterpriseAuth;
    }

    public static class Builder {
        private UserConfig userConfig;
        /**
         * Takes the value AuthConfig.userId has when the Builder is created, so build() without
         * setUserId carries that static value. userConfig starts as null and the enterprise flag
         * as false.
         */
        private String userId = AuthConfig.userId;
        private boolean isEnterpriseAuth;

        public LoginConfig build() {
            return new LoginConfig(userId, userConfig, isEnterpriseAuth);
        }

        public Builder setEnterpriseAuth(boolean enterpriseAuth) {
            isEnterpriseAuth = enterpriseAuth;
            return this;
        }

        public Builder setUserConfig(UserConfig userConfig) {
            this.userConfig = userConfig;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Overwrites all three builder fields before building, so any values given to the setters
         * are discarded, and the builder keeps the new values for later builds.
         */
        public LoginConfig build(String userId, UserConfig userConfig, boolean isEnterpriseAuth) {
            this.userId = userId;
            this.userConfig = userConfig;
            this.isEnterpriseAuth = isEnterpriseAuth;
            return build();
        }
    }

}
