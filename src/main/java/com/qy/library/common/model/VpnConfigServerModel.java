package com.qy.library.common.model;

/**
 * "server" section of the native start config: the node's address and port.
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
