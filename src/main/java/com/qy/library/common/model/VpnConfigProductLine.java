/*
 * Holds the client's product line type and version as two strings. Both are null until their
 * setters run, and neither value is checked.
 */
package com.qy.library.common.model;

/**
 * 说明：VPN配置中客户端所属的产品线（类型与版本）
 */
public class VpnConfigProductLine {

    private String type;
    private String version;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
