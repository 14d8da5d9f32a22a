/*
 * Holds a single game area string, set once by the constructor and never exposed.
 */
package com.qy.library.common.model;

/**
 * 游戏所在区域配置，该配置用于Qyproxy
 */
public class TeldaRexConfig {

    private String game_area;

    public TeldaRexConfig(String game_area) {
        this.game_area = game_area;
    }
}
