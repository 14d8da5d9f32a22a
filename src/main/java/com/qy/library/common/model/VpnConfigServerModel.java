/*
 * Holds one server address and port. The address starts as null and the port as 0, and setPort
 * accepts any int without a range check.
 */
package com.qy.library.common.model;

/**
 * 说明：VPN配置中的服务端节点信息（地址与端口）
 */
public class VpnConfigServerModel {

    private String address;
    private int port;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
