/*
 * Carries two profile settings: a typed TeldaRexConfig and an untyped game config object, each
 * with a plain getter and setter and no checks.
 */
package com.qy.library.common.model;

public class CustomProfile {

    private TeldaRexConfig teldarex_config; //具有QyProxyConfig结构的对象；该字段用于qyproxy

    /**
     * Typed as Object, so any value may be stored here and readers must cast it themselves.
     */
    private Object teldarex_game_config;

    public TeldaRexConfig getTeldarex_config() {
        return teldarex_config;
    }

    public Object getTeldarex_game_config() {
        return teldarex_game_config;
    }

    public void setTeldarex_config(TeldaRexConfig teldarex_config) {
        this.teldarex_config = teldarex_config;
    }

    public void setTeldarex_game_config(Object teldarex_game_config) {
        this.teldarex_game_config = teldarex_game_config;
    }
}
