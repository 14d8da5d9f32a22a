/*
 * Holds a multi-link network setting as a tree of plain mutable data: the top level carries an
 * enable flag, a node address, a NetworkCheck and a NetworkSwitch. NetworkCheck in turn holds
 * three checkpoint objects, one each for gateway, public and node checks, and every nested object
 * has its own enable flag. No method here reads one flag to decide another, so any combining of
 * outer and inner flags is done by the caller. The nested classes are static, so they can be built
 * without an outer instance, and each offers only an all-arguments constructor.
 */
package com.qy.library.common.model;

import java.util.List;

public class MultiNetLink {

    /**
     * The class declares no constructor, so the implicit no-argument one leaves networkCheck,
     * networkSwitch and nodeAddress null and enable false until the setters are called.
     */
    private NetworkCheck networkCheck;

    private NetworkSwitch networkSwitch;

    private String nodeAddress;

    /**
     * A primitive that defaults to false, so a link that was never configured reads as disabled
     * through getEnable.
     */
    private boolean enable;

    /**
     * The constructor stores whatever three checkpoints it is given, including null, since nothing
     * here checks them; the matching getter then returns null.
     */
    static public class NetworkCheck{
        private GatewayCheckPoint gatewayCheckPoint;

        private PublicCheckPoint publicCheckPoint;

        private NodeCheckPoint nodeCheckPoint;

        public NetworkCheck(GatewayCheckPoint gatewayCheckPoint, PublicCheckPoint publicCheckPoint, NodeCheckPoint nodeCheckPoint) {
            this.gatewayCheckPoint = gatewayCheckPoint;
            this.publicCheckPoint = publicCheckPoint;
            this.nodeCheckPoint = nodeCheckPoint;
        }

        public GatewayCheckPoint getGatewayCheckPoint() {
            return gatewayCheckPoint;
        }

        public NodeCheckPoint getNodeCheckPoint() {
            return nodeCheckPoint;
        }

        public PublicCheckPoint getPublicCheckPoint() {
            return publicCheckPoint;
        }

        public void setGatewayCheckPoint(GatewayCheckPoint gatewayCheckPoint) {
            this.gatewayCheckPoint = gatewayCheckPoint;
        }

        public void setNodeCheckPoint(NodeCheckPoint nodeCheckPoint) {
            this.nodeCheckPoint = nodeCheckPoint;
        }

        public void setPublicCheckPoint(PublicCheckPoint publicCheckPoint) {
            this.publicCheckPoint = publicCheckPoint;
        }
    }


    /**
     * Gateway and node checkpoints have the same shape (enable, method, port) but are separate
     * types, so a value of one cannot be passed where the other is expected.
     */
    static public class GatewayCheckPoint{
        private boolean enable;
        private String method;
        /**
         * A plain int with no range check; nothing here rejects values outside 0 to 65535.
         */
        private int port;

        public GatewayCheckPoint(boolean enable, String method, int port) {
            this.enable = enable;
            this.method = method;
            this.port = port;
        }

        public boolean getEnable() {
            return enable;
        }

        public String getMethod() {
            return method;
        }

        public int getPort() {
            return port;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public void setPort(int port) {
            this.port = port;
        }
    }

    static public class PublicCheckPoint{
        private boolean enable;
        private String method;

        /**
         * This checkpoint has a list of addresses where the other two have a port.
         */
        private List<String> address;

        public PublicCheckPoint(boolean enable, String method, List<String> address) {
            this.enable = enable;
            this.method = method;
            // Stores the caller's list reference without copying, so later changes to that list
            // show through getAddress.
            this.address = address;
        }

        public List<String> getAddress() {
            return address;
        }

        public boolean getEnable() {
            return enable;
        }

        public String getMethod() {
            return method;
        }

        public void setAddress(List<String> address) {
            this.address = address;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public void setMethod(String method) {
            this.method = method;
        }
    }

    static public class NodeCheckPoint{
        private boolean enable;
        private String method;
        private int port;

        public NodeCheckPoint(boolean enable, String method, int port) {
            this.enable = enable;
            this.method = method;
            this.port = port;
        }

        public boolean getEnable() {
            return enable;
        }

        public String getMethod() {
            return method;
        }

        public int getPort() {
            return port;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public void setPort(int port) {
            this.port = port;
        }
    }

    /**
     * Holds the settings for choosing between networks; like the checkpoints, it keeps its own
     * enable flag.
     */
    public static class NetworkSwitch{
        private int compareTimes;

        private int compareInterval;

        /**
         * Both comparison settings are free text; nothing here limits which values they may take.
         */
        private String packetLossVSdelay;

        private String wifiVS4G;

        private boolean enable;

        /**
         * Parameters run enable first, unlike the field order; swapping compareTimes and
         * compareInterval, or the two strings, still compiles and silently stores them in the
         * wrong fields.
         */
        public NetworkSwitch(boolean enable, int compareTimes, int compareInterval, String packetLossVSdelay, String wifiVS4G) {
            this.enable = enable;
            this.compareTimes = compareTimes;
            this.compareInterval = compareInterval;
            this.packetLossVSdelay = packetLossVSdelay;
            this.wifiVS4G = wifiVS4G;
        }

        public int getCompareInterval() {
            return compareInterval;
        }

        public int getCompareTimes() {
            return compareTimes;
        }

        public boolean getEnable() {
            return enable;
        }

        public String getPacketLossVSdelay() {
            return packetLossVSdelay;
        }

        public String getWifiVS4G() {
            return wifiVS4G;
        }

        public void setCompareInterval(int compareInterval) {
            this.compareInterval = compareInterval;
        }

        public void setCompareTimes(int compareTimes) {
            this.compareTimes = compareTimes;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public void setPacketLossVSdelay(String packetLossVSdelay) {
            this.packetLossVSdelay = packetLossVSdelay;
        }

        public void setWifiVS4G(String wifiVS4G) {
            this.wifiVS4G = wifiVS4G;
        }
    }


    public boolean getEnable() {
        return enable;
    }

    public NetworkCheck getNetworkCheck() {
        return networkCheck;
    }

    public NetworkSwitch getNetworkSwitch() {
        return networkSwitch;
    }

    public String getNodeAddress() {
        return nodeAddress;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setNetworkCheck(NetworkCheck networkCheck) {
        this.networkCheck = networkCheck;
    }

    public void setNetworkSwitch(NetworkSwitch networkSwitch) {
        this.networkSwitch = networkSwitch;
    }

    public void setNodeAddress(String nodeAddress) {
        this.nodeAddress = nodeAddress;
    }
}
