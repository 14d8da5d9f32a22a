/*
 * Groups a full VPN configuration into one mutable object: client, game info and server sections,
 * the custom profile, the multi-link settings, two untyped sections and a list of SNI strings.
 * Each field has one getter and one setter that store and return the reference as given, with no
 * copying or checks.
 */
package com.qy.library.common.model;

import java.util.List;

public class VpnConfigModel {

    private VpnConfigClientModel client;
    private VpnConfigGameInfoModel gameinfo;
    private VpnConfigServerModel server;
    private CustomProfile customProfile;
    private MultiNetLink multiNetLink;
    /**
     * Typed as Object, so callers must cast; the shape of these two sections is not fixed here.
     */
    private Object delay_detection;
    private Object global_config;
    /**
     * Unlike the other fields this one is all capitals, and getSNI and setSNI keep that spelling.
     */
    private List<String> SNI;

    public Object getDelay_detection() {
        return delay_detection;
    }

    public void setDelay_detection(Object delay_detection) {
        this.delay_detection = delay_detection;
    }

    public Object getGlobal_config() {
        return global_config;
    }

    public void setGlobal_config(Object global_config) {
        this.global_config = global_config;
    }

    public VpnConfigClientModel getClient() {
        return client;
    }

    public void setClient(VpnConfigClientModel client) {
        this.client = client;
    }

    public CustomProfile getCustomProfile() {
        return customProfile;
    }

    public void setCustomProfile(CustomProfile customProfile) {
        this.customProfile = customProfile;
    }

    public VpnConfigGameInfoModel getGameinfo() {
        return gameinfo;
    }

    public void setGameinfo(VpnConfigGameInfoModel gameinfo) {
        this.gameinfo = gameinfo;
    }

    public VpnConfigServerModel getServer() {
        return server;
    }

    public void setServer(VpnConfigServerModel server) {
        this.server = server;
    }

    public MultiNetLink getMultiNetLink() {
        return multiNetLink;
    }

    public void setMultiNetLink(MultiNetLink multiNetLink) {
        this.multiNetLink = multiNetLink;
    }

    public List<String> getSNI() {
        return SNI;
    }

    public void setSNI(List<String> SNI) {
        this.SNI = SNI;
    }
}
