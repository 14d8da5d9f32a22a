package com.renvatec.dravotia;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int ignore_broadcast_route = 2131821058;
        public static final int tun_no_ip = 2131821887;
        public static final int level_vpn_acc_wait_text = 2131821100;
        public static final int level_vpn_auth = 2131821101;
        public static final int level_vpn_config_vpn_failed = 2131821102;
        public static final int level_vpn_config_vpn_timeout = 2131821103;
        public static final int level_vpn_connect_failed = 2131821104;
        public static final int level_vpn_connected = 2131821105;
        public static final int level_vpn_disconnected = 2131821106;
        public static final int level_vpn_exiting = 2131821107;
        public static final int level_vpn_force_offline = 2131821108;
        public static final int level_vpn_level_auth_failed = 2131821109;
        public static final int level_vpn_level_not_connected = 2131821110;
        public static final int level_vpn_logout = 2131821111;
        public static final int level_vpn_logout_timeout = 2131821112;
        public static final int level_vpn_networ_corrupt = 2131821113;
        public static final int level_vpn_pause = 2131821114;
        public static final int level_vpn_resume = 2131821115;
        public static final int level_vpn_start = 2131821116;
        public static final int level_vpn_timeout = 2131821117;
        public static final int level_vpn_tun = 2131821118;
        public static final int level_vpn_unrecongnise_state = 2131821119;

        public static final int log_game_not_acc_ok = 2131821138;
        public static final int log_game_ping_second = 2131821139;
        public static final int log_game_set_token_null = 2131821140;
        public static final int log_game_set_token_wait_accok = 2131821141;
        public static final int log_game_set_token_wait_stop = 2131821142;

        public static final int msg_acc_mode_unrealized = 2131821270;
        public static final int msg_acc_mode_unsupport = 2131821271;
        public static final int msg_acc_service_boot_err = 2131821272;
        public static final int msg_acc_stop_switch = 2131821273;
        public static final int msg_acc_stop_token = 2131821274;
        public static final int msg_acc_stop_user = 2131821275;
        public static final int msg_acc_strategy_empty = 2131821276;
        public static final int msg_acc_strategy_mismatch = 2131821277;
        public static final int msg_acc_success = 2131821278;

        public static final int msg_api_fail_exit = 2131821284;
        public static final int msg_boot_acc_waiting = 2131821285;
        public static final int msg_connected_after_close = 2131821286;

        public static final int msg_game_acc_app_null = 2131821287;
        public static final int msg_game_acc_per_expire = 2131821288;
        public static final int msg_game_acct_empty = 2131821289;
        public static final int msg_game_acct_fail = 2131821290;
        public static final int msg_game_acct_null = 2131821291;
        public static final int msg_game_cn2_fail = 2131821292;
        public static final int msg_game_cn2_null = 2131821293;
        public static final int msg_game_data_empty = 2131821294;
        public static final int msg_game_empty_name = 2131821295;
        public static final int msg_game_empty_pwd = 2131821296;
        public static final int msg_game_empty_user = 2131821297;
        public static final int msg_game_expire_detail_empty = 2131821298;
        public static final int msg_game_expire_empty = 2131821299;
        public static final int msg_game_expire_fail = 2131821300;
        public static final int msg_game_expire_not_passed = 2131821301;
        public static final int msg_game_expire_null = 2131821302;
        public static final int msg_game_expire_power_null = 2131821303;
        public static final int msg_game_expire_user_empty = 2131821304;
        public static final int msg_game_flow_empty = 2131821305;
        public static final int msg_game_flow_err = 2131821306;
        public static final int msg_game_flow_fail = 2131821307;
        public static final int msg_game_flow_null = 2131821308;
        public static final int msg_game_info_empty = 2131821309;
        public static final int msg_game_info_fail = 2131821310;
        public static final int msg_game_info_null = 2131821311;
        public static final int msg_game_list_empty = 2131821312;
        public static final int msg_game_node_empty = 2131821313;
        public static final int msg_game_node_err = 2131821314;
        public static final int msg_game_node_fail = 2131821315;
        public static final int msg_game_node_main_empty = 2131821316;
        public static final int msg_game_node_main_err = 2131821317;
        public static final int msg_game_node_null = 2131821318;
        public static final int msg_game_node_null_intercept = 2131821319;
        public static final int msg_game_node_verify_fail = 2131821320;
        public static final int msg_game_now_acc_ok = 2131821321;
        public static final int msg_game_now_starting = 2131821322;
        public static final int msg_game_user_empty = 2131821323;
        public static final int msg_game_user_err = 2131821324;
        public static final int msg_game_user_fail = 2131821325;
        public static final int msg_game_user_null = 2131821326;
        public static final int msg_game_wait_starting = 2131821327;
        public static final int msg_game_wait_switching = 2131821328;

        public static final int msg_multi_link_data_null = 2131821336;
        public static final int msg_multi_link_main_null = 2131821337;
        public static final int msg_multi_link_tcp_empty = 2131821338;
        public static final int msg_multi_link_udp_empty = 2131821339;

        public static final int msg_node_banned_fail = 2131821340;
        public static final int msg_node_select_fail = 2131821341;

        public static final int msg_speed_test_fail = 2131821346;
        public static final int msg_start_before_close = 2131821347;
        public static final int msg_stop_acc_supplement = 2131821348;
        public static final int msg_user_get_empty = 2131821349;
        public static final int msg_user_get_error = 2131821350;
        public static final int msg_user_session_401 = 2131821351;
        public static final int msg_user_token_empty = 2131821352;
        public static final int msg_user_token_expire = 2131821353;
        public static final int msg_vpn_auth_check_fail = 2131821354;
        public static final int msg_vpn_auth_check_pass = 2131821355;
        public static final int msg_vpn_auth_error = 2131821356;
        public static final int msg_vpn_auth_refused = 2131821357;
        public static final int msg_vpn_auto_stop = 2131821358;
        public static final int msg_vpn_connect_time_out = 2131821359;
        public static final int msg_vpn_final_exit = 2131821360;
        public static final int msg_vpn_force_offline = 2131821361;
        public static final int msg_vpn_init_config_fail = 2131821362;
        public static final int msg_vpn_link_config_fail = 2131821363;
        public static final int msg_vpn_notconn_node = 2131821364;
        public static final int msg_vpn_service_crash = 2131821365;
        public static final int msg_vpn_sys_revoke = 2131821366;
        public static final int notifcation_title = 2131821456;
        public static final int route_rejected = 2131821619;
        public static final int vpn_abnormal_disconnection = 2131821971;
        public static final int vpn_network_disconnection = 2131821976;
        public static final int vpn_normal_disconnection = 2131821977;
        public static final int vpn_offline_disconnection = 2131821978;
        public static final int acc_sdk_title = 2131820595;

        public static final int dns_add_error = 2131820872;
    }

    public static final class xml {
        private xml() {
        }

        public static final int network_security_config = 2132017163;

        public static final int qy_acc_provider = 2132017165;

    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_stat_vpn = 2131231099;

        public static final int ic_stat_vpn_empty_halo = 2131231100;

        public static final int ic_stat_vpn_offline = 2131231101;

        public static final int ic_stat_vpn_outline = 2131231102;
    }
}
