/*
 * Holds one game id with a getter and a setter; the id is 0 until set.
 */
package com.qy.library.common.model;

/**
 * 说明：VPN配置中的游戏信息
 */
public class VpnConfigGameInfoModel {

    private int game_id;

    public int getGame_id() {
        return game_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }
}
