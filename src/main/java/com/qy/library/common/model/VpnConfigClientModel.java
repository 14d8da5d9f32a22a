/*
 * Holds the client-side settings of a VPN configuration as mutable fields with getters and
 * setters, and does no validation of its own. Several accessor names differ from their field
 * names: group_id is read by getGroupId, login_token by getLoginToken and isUseMultiTunnel by
 * getUseMultiTunnel. Code that works by field name and code that works by bean property name
 * therefore see different keys. Unset int fields read as 0 and unset String and object fields as
 * null, while a few fields start from explicit defaults.
 */
package com.qy.library.common.model;

public class VpnConfigClientModel {

    private String group_id;
    /**
     * An int with no range check; which values are meaningful is decided by whoever reads it.
     */
    private int mode;
    private String username;
    private String password;
    private String network_way;
    private VpnConfigProductLine product_line;
    private String sn;
    private String select_zone_flag;
    private String login_token;
    private int client_type;
    private String protocol;
    private int serverid;
    /**
     * Both rate limits are stored as given, and 0 is also what an unset limit reads as, so an
     * explicit 0 cannot be told apart from never set.
     */
    private int total_up_rate_limit;
    private int total_down_rate_limit;
    private int eventId;
    /**
     * A boxed Boolean that starts as FALSE, but setUseMultiTunnel accepts null, after which
     * getUseMultiTunnel returns null and unboxing it to a boolean throws NullPointerException.
     */
    private Boolean isUseMultiTunnel = Boolean.FALSE;
    private String tunId;
    /**
     * Explicitly 0, the same value an int field would get anyway.
     */
    private int sessionSize = 0;
    private int networkReachablePort;
    // 是否启用速度统计
    private boolean enableSpeedCounter = false;
    /**
     * Off unless setPing_full_link(true) is called.
     */
    private boolean ping_full_link = false;
    /**
     * The only flag here that starts true, so enableLwip stays on unless setEnableLwip(false) is
     * called.
     */
    private boolean enableLwip = true;

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getTotal_down_rate_limit() {
        return total_down_rate_limit;
    }

    public void setTotal_down_rate_limit(int total_down_rate_limit) {
        this.total_down_rate_limit = total_down_rate_limit;
    }

    public int getTotal_up_rate_limit() {
        return total_up_rate_limit;
    }

    public void setTotal_up_rate_limit(int total_up_rate_limit) {
        this.total_up_rate_limit = total_up_rate_limit;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public int getServerid() {
        return serverid;
    }

    public void setServerid(int serverid) {
        this.serverid = serverid;
    }

    public String getGroupId() {
        return group_id;
    }

    public void setGroupId(String group_id) {
        this.group_id = group_id;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNetwork_way() {
        return network_way;
    }

    public void setNetwork_way(String network_way) {
        this.network_way = network_way;
    }

    public VpnConfigProductLine getProduct_line() {
        return product_line;
    }

    public void setProduct_line(VpnConfigProductLine product_line) {
        this.product_line = product_line;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSelect_zone_flag() {
        return select_zone_flag;
    }

    public void setSelect_zone_flag(String select_zone_flag) {
        this.select_zone_flag = select_zone_flag;
    }

    public String getLoginToken() {
        return login_token;
    }

    public void setLoginToken(String login_token) {
        this.login_token = login_token;
    }

    public int getClient_type() {
        return client_type;
    }

    public void setClient_type(int client_type) {
        this.client_type = client_type;
    }

    public Boolean getUseMultiTunnel() {
        return isUseMultiTunnel;
    }

    public void setUseMultiTunnel(Boolean isUseMultiTunnel) {
        this.isUseMultiTunnel = isUseMultiTunnel;
    }

    public String getTunId() {
        return tunId;
    }

    public void setTunId(String tunId) {
        this.tunId = tunId;
    }

    public int getNetworkReachablePort() {
        return networkReachablePort;
    }

    public void setNetworkReachablePort(int networkReachablePort) {
        this.networkReachablePort = networkReachablePort;
    }

    public int getSessionSize() {
        return sessionSize;
    }

    public void setSessionSize(int sessionSize) {
        this.sessionSize = sessionSize;
    }

    public boolean isEnableSpeedCounter() {
        return enableSpeedCounter;
    }

    public void setEnableSpeedCounter(boolean enableSpeedCounter) {
        this.enableSpeedCounter = enableSpeedCounter;
    }

    public boolean isPing_full_link() {
        return ping_full_link;
    }

    public void setPing_full_link(boolean ping_full_link) {
        this.ping_full_link = ping_full_link;
    }

    public boolean isEnableLwip() {
        return enableLwip;
    }

    public void setEnableLwip(boolean enableLwip) {
        this.enableLwip = enableLwip;
    }
}
