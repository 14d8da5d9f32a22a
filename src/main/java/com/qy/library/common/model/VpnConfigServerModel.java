package com.qy.library.common.model;

/**
 * The node the native client connects to, the "server" section of its start config.
 */
public class VpnConfigServerModel {
    private String address;
    private int port;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
