package com.qy.library.common.model;

/**
 * "product_line" of the client section: product line type and version.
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
