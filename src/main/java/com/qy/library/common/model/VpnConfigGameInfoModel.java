package com.qy.library.common.model;

/**
 * "gameinfo" section of the native start config.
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
