/*
 * Carries the values of one search-page record through plain getters and setters with no logic:
 * device and app-type beans, member name, typed search words, result text, trace id, client type
 * and version, and an optional nested record of which result was clicked. Nothing is validated or
 * derived, and each setter stores its argument as given.
 */
package com.melbezo.mobile.acclerater.model;

import com.melbezo.mobile.acclerater.model.DeviceInfoModel.AppTypeBean;
import com.melbezo.mobile.acclerater.model.DeviceInfoModel.DeviceInfoBean;

public class SearchPageDataModel {

    /**
     * Starts as an empty bean rather than null, so getDevice_info returns an object until
     * setDevice_info replaces it, and passing null there does make it null.
     */
    private DeviceInfoBean device_info = new DeviceInfoBean();
    /**
     * Like device_info, this defaults to an empty AppTypeBean and can be replaced by any value,
     * including null.
     */
    private AppTypeBean app_type = new AppTypeBean();
    private String member_name;
    /**
     * Unlike the two beans above, this stays null until setSearch_results_click is called, so
     * readers must check it.
     */
    private Search_results_click search_results_click;
    /**
     * This and the other int fields read 0 when never set.
     */
    private int search_results_mem;
    private String search_trace_id;
    private int client_type;
    private String search_results;
    private String search_words;
    private String client_version;

    public AppTypeBean getApp_type() {
        return app_type;
    }

    public int getClient_type() {
        return client_type;
    }

    public String getClient_version() {
        return client_version;
    }

    public DeviceInfoBean getDevice_info() {
        return device_info;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getSearch_results() {
        return search_results;
    }

    public Search_results_click getSearch_results_click() {
        return search_results_click;
    }

    public int getSearch_results_mem() {
        return search_results_mem;
    }

    public String getSearch_trace_id() {
        return search_trace_id;
    }

    public String getSearch_words() {
        return search_words;
    }

    public void setApp_type(AppTypeBean app_type) {
        this.app_type = app_type;
    }

    public void setClient_type(int client_type) {
        this.client_type = client_type;
    }

    public void setClient_version(String client_version) {
        this.client_version = client_version;
    }

    public void setDevice_info(DeviceInfoBean device_info) {
        this.device_info = device_info;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public void setSearch_results(String search_results) {
        this.search_results = search_results;
    }

    public void setSearch_results_click(Search_results_click search_results_click) {
        this.search_results_click = search_results_click;
    }

    public void setSearch_results_mem(int search_results_mem) {
        this.search_results_mem = search_results_mem;
    }

    public void setSearch_trace_id(String search_trace_id) {
        this.search_trace_id = search_trace_id;
    }

    public void setSearch_words(String search_words) {
        this.search_words = search_words;
    }

    /**
     * Describes one click on a search result by button, game and rank. All three are ints that
     * default to 0, so an unset field cannot be told apart from a real 0.
     */
    public static class Search_results_click {
        private int button_id;
        private int game_id;
        private int rank;

        public int getButton_id() {
            return button_id;
        }

        public int getGame_id() {
            return game_id;
        }

        public int getRank() {
            return rank;
        }

        public void setButton_id(int button_id) {
            this.button_id = button_id;
        }

        public void setGame_id(int game_id) {
            this.game_id = game_id;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }
    }
}
