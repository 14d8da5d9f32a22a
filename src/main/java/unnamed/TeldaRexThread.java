/*
 * Drives a native VPN client for an Android service by building its JSON configuration from a
 * profile, starting it, and answering its callbacks. startWithProfile calls initial, records
 * accFlag, then calls start with the string from buildConfigJson, and reports to the service if
 * start returns false. The tun_builder_* and socket_protect callbacks pass addresses, routes, DNS,
 * MTU and socket protection on to the service, and tun_builder_establish returns the descriptor of
 * the opened interface. event_callback maps each native event name to a connection status and
 * forwards it with the acceleration mode name. run only idles in one-second sleeps until stopLoop
 * clears running.
 */
package unnamed;

import android.text.TextUtils;

import com.renvatec.teldarex.core.TeldaRexService;
import com.qy.library.common.QyAccModel;
import com.qy.library.common.QyConnectionStatus;
import com.qy.library.common.DravoTiaProfile;
import com.qy.library.common.model.CustomProfile;
import com.qy.library.common.model.MultiNetLink;
import com.qy.library.common.model.TeldaRexConfig;
import com.qy.library.common.model.VpnConfigClientModel;
import com.qy.library.common.model.VpnConfigGameInfoModel;
import com.qy.library.common.model.VpnConfigModel;
import com.qy.library.common.model.VpnConfigProductLine;
import com.qy.library.common.model.VpnConfigServerModel;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import net.teldarex.vpn.TeldaRexClient;
import net.teldarex.vpn.SWIGTYPE_p_std__vectorT_std__string_t;
import net.teldarex.vpn.VpnEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts both as the native client subclass that receives callbacks and as a Runnable whose loop
 * keeps a thread alive while running is true.
 */
public class TeldaRexThread extends TeldaRexClient implements Runnable {

    /**
     * Checked by run before each one-second sleep, so the loop ends within about a second after
     * stopLoop sets it to false.
     */
    public boolean running = true;

    /**
     * The target of nearly every callback. Only socket_protect checks it for null, so it must be
     * set before the native client calls back.
     */
    public TeldaRexService service;

    /**
     * Set in startWithProfile. event_callback uses it as the mode name for a CONFIG_VPN_FAILED
     * event whose mode matches no QyAccModel.
     */
    public String accFlag;

    public TeldaRexThread(TeldaRexService s) {
        service = s;
    }

    /**
     * Only ends the idle loop in run; nothing here tells the native client to stop.
     */
    public void stopLoop() {
        log_hook("====>停止QyProxyThread循环运行");
        running = false;
    }

    /**
     * The order is initial, then accFlag, then start, so accFlag is already set if a
     * CONFIG_VPN_FAILED event arrives while start is running.
     */
    public void startWithProfile(DravoTiaProfile vpnProfile) {
        log_hook("====>初始化启动" + vpnProfile.accFlag + "加速");
        log_hook(vpnProfile.accFlag + " initial()");
        initial(vpnProfile.accFlag);
        log_hook(vpnProfile.accFlag + " start()");
        this.accFlag = vpnProfile.accFlag;
        // The config string is passed as buildConfigJson returns it, which can be null or empty if
        // serialization produced nothing.
        boolean start = start(buildConfigJson(vpnProfile), vpnProfile.accFlag);
        if (!start) {
            service.reportConfigFailure(vpnProfile);
        }
    }

    /**
     * Fills a typed model from the profile, serializes it with AppPackageUtil.buildConfig, then
     * edits the result as an org.json object. Negative rate limits are removed, cached multi-link
     * arrays are added for non-pure modes, split-flow keys are merged at top level, and a
     * five-tuple array is added. configModelJson is reassigned only at the end of that edit block,
     * so any exception there leaves the unedited serialized string as the result.
     */
    public final String buildConfigJson(DravoTiaProfile vpnProfile) {
        VpnConfigModel vpnConfigModel = new VpnConfigModel();
        vpnConfigModel.setSNI(vpnProfile.tls_sni_list);
        VpnConfigServerModel serverInfo = new VpnConfigServerModel();
        serverInfo.setAddress(vpnProfile.nodeIp);
        serverInfo.setPort(vpnProfile.port);
        vpnConfigModel.setServer(serverInfo);
        // Dual channel needs both the flag and a non-empty tunnel config. The parsed link's enable
        // value then overwrites autoDualChannel on the caller's profile, and that value decides
        // the next two client fields. Example: flag true and parsed enable false gives
        // useMultiTunnel false and the profile's networkReachablePort. If parsing returns null, a
        // null link is set and the flag stays true.
        if (vpnProfile.autoDualChannel && !TextUtils.isEmpty(vpnProfile.mutiTunnelConfig)) {
            MultiNetLink multiNetLink = AppPackageUtil.INSTANCE.parseObject(vpnProfile.mutiTunnelConfig, MultiNetLink.class, message -> {
                log_hook(message);
                return null;
            });
            vpnConfigModel.setMultiNetLink(multiNetLink);
            if (multiNetLink != null) {
                multiNetLink.setNodeAddress(vpnProfile.nodeIp);
                vpnProfile.autoDualChannel = multiNetLink.getEnable();
            }
        }
        VpnConfigClientModel clientInfo = new VpnConfigClientModel();
        // With dual channel on, the reachable port is sent as 0 instead of the profile's value.
        clientInfo.setNetworkReachablePort(vpnProfile.autoDualChannel ? 0 : vpnProfile.networkReachablePort);
        clientInfo.setUseMultiTunnel(vpnProfile.autoDualChannel);
        clientInfo.setProtocol("UDP");
        clientInfo.setGroupId(vpnProfile.groupId);
        clientInfo.setLoginToken(vpnProfile.loginToken);
        clientInfo.setUsername(vpnProfile.username);
        clientInfo.setPassword(vpnProfile.password);
        clientInfo.setClient_type(vpnProfile.clientType);
        // nextInt(10000000) yields 0 to 9999999, so eventId always falls in 10000000 to 19999999,
        // an eight-digit number.
        int eventId = new Random().nextInt(10000000) + 10000000;
        clientInfo.setEventId(eventId);
        clientInfo.setSn(vpnProfile.uuid);
        // Stays -1 when valueOf throws, which happens for a null accFlag or a name that is not a
        // QyAccModel constant.
        int accMode = -1;
        try {
            QyAccModel accModel = QyAccModel.valueOf(vpnProfile.accFlag);
            accMode = accModel.getMode();
        } catch (Exception ex) {
            log_hook("====getAccModel==err:" + ex.getMessage());
        }
        clientInfo.setMode(accMode);
        clientInfo.setServerid(vpnProfile.zoneId);
        VpnConfigProductLine productLineConfig = new VpnConfigProductLine();
        productLineConfig.setType(vpnProfile.productLineType);
        productLineConfig.setVersion(vpnProfile.productLineVersion);
        clientInfo.setProduct_line(productLineConfig);
        clientInfo.setSelect_zone_flag(vpnProfile.selectZoneFlag);
        clientInfo.setSessionSize(vpnProfile.sessionUploadSize);
        clientInfo.setEnableSpeedCounter(vpnProfile.enableSpeedCounter);
        clientInfo.setPing_full_link(vpnProfile.isPingFullLink);
        clientInfo.setTotal_up_rate_limit(vpnProfile.rateLimitForUp);
        clientInfo.setTotal_down_rate_limit(vpnProfile.rateLimitForDown);
        clientInfo.setEnableLwip(vpnProfile.enableLwip);
        // The network type is read once, at the moment the config is built.
        String networkType = NetworkUtils.getInstance().getNetworkType(service.getApplicationContext());
        clientInfo.setNetwork_way(networkType);
        vpnConfigModel.setClient(clientInfo);
        VpnConfigGameInfoModel gameInfo = new VpnConfigGameInfoModel();
        gameInfo.setGame_id(vpnProfile.gameId);
        vpnConfigModel.setGameinfo(gameInfo);
        // A parse failure here is only logged, and delay_detection is left unset. report_url is
        // added only when the URL is non-empty and the map parsed to non-null.
        try {
            if (!TextUtils.isEmpty(vpnProfile.startDelayDetectionJson)) {
                Map map = new Gson().fromJson(vpnProfile.startDelayDetectionJson, new TypeToken<Map<String, Object>>(){}.getType());
                if (!TextUtils.isEmpty(vpnProfile.reportRequestUrl) && null != map) {
                    map.put("report_url", vpnProfile.reportRequestUrl);
                }
                vpnConfigModel.setDelay_detection(map);
            }
        } catch (Exception ex) {
            log_hook("====setDelay_detection==err:" + ex.getMessage());
        }
        try {
            // Same pattern as delay detection: an empty string skips the field, and a parse
            // failure is logged and leaves global_config unset.
            if (!TextUtils.isEmpty(vpnProfile.clientGlobalConfigJson)) {
                Map map = new Gson().fromJson(vpnProfile.clientGlobalConfigJson, new TypeToken<Map<String, Object>>(){}.getType());
                vpnConfigModel.setGlobal_config(map);
            }
        } catch (Exception ex) {
            log_hook("====setGlobal_config==err:" + ex.getMessage());
        }
        CustomProfile customProfile = new CustomProfile();
        try {
            // Unlike the two blocks above, there is no emptiness check before parsing. Any
            // exception is logged, and the game config stays unset while the rest of customProfile
            // is still filled.
            Map map = new Gson().fromJson(vpnProfile.teldaRexGameConfigJson, new TypeToken<Map<String, Object>>(){}.getType());
            customProfile.setTeldarex_game_config(map);
        } catch (Exception ex) {
            log_hook("====setProxy_game_config==err:" + ex.getMessage());
        }
        customProfile.setTeldarex_config(new TeldaRexConfig(vpnProfile.qyGameAreaChannel));
        vpnConfigModel.setCustomProfile(customProfile);

        // Serializes the whole model; the lambda routes any message from the helper through
        // log_hook.
        String configModelJson = AppPackageUtil.INSTANCE.buildConfig(vpnConfigModel, json -> {
            log_hook(json);
            return null;
        });
        // Post-processing runs only on a non-empty serialized config.
        if (!TextUtils.isEmpty(configModelJson)) {
            try {
                JSONObject jsonObj = new JSONObject(configModelJson);
                // A negative limit means the key is removed from "client" rather than sent.
                // Example: rateLimitForUp of -1 leaves total_up_rate_limit absent, while 0 or more
                // keeps it.
                if (vpnProfile.rateLimitForUp < 0 && jsonObj.has("client")) {
                    JSONObject clientObj = jsonObj.getJSONObject("client");
                    clientObj.remove("total_up_rate_limit");
                }
                if (vpnProfile.rateLimitForDown < 0 && jsonObj.has("client")) {
                    JSONObject clientObj = jsonObj.getJSONObject("client");
                    clientObj.remove("total_down_rate_limit");
                }

                // For non-pure modes, the main cache file supplies "multiLink", and
                // "multiAreaLinks" is added only when the main file is also present. Both files
                // must hold JSON arrays, or the JSONArray constructor throws and the whole edit
                // block falls back to the unedited string.
                if (!service.isPure(vpnProfile.accFlag)) {
                    String readMainMultiLinkConfigFilePath = NetworkUtils.getInstance().getMainMultiLinkCacheConfigPath(service.getApplicationContext());
                    String readMainMultiLinkConfigJson = NetworkUtils.getInstance().readFile(readMainMultiLinkConfigFilePath);
                    String readOtherMultiLinkConfigFilePath = NetworkUtils.getInstance().getOtherMultiLinkCacheConfigPath(service.getApplicationContext());
                    String readOtherMultiLinkConfigJson = NetworkUtils.getInstance().readFile(readOtherMultiLinkConfigFilePath);
                    log_hook("====readMainMultiLinkConfigJson:" + readMainMultiLinkConfigJson + "==readOtherMultiLinkConfigJson:" + readOtherMultiLinkConfigJson);
                    if (!TextUtils.isEmpty(readMainMultiLinkConfigJson)) {
                        jsonObj.put("multiLink", new JSONArray(readMainMultiLinkConfigJson));
                        if (!TextUtils.isEmpty(readOtherMultiLinkConfigJson)) {
                            jsonObj.put("multiAreaLinks", new JSONArray(readOtherMultiLinkConfigJson));
                        }
                    }
                }

                String accSplitFlowConfigPath = null;
                // The split-flow cache file is chosen by whether the mode is pure, so each kind of
                // mode reads its own file.
                if (!service.isPure(vpnProfile.accFlag)) {
                    accSplitFlowConfigPath = NetworkUtils.getInstance().getSplitFlowCacheConfigPath(service.getApplicationContext());
                } else {
                    accSplitFlowConfigPath = NetworkUtils.getInstance().getPureSplitFlowCacheConfigPath(service.getApplicationContext());
                }
                String readAccSplitFlowConfigJson = NetworkUtils.getInstance().readFile(accSplitFlowConfigPath);
                log_hook(vpnProfile.accFlag + "==accSplitFlowConfigPath:" + accSplitFlowConfigPath + "==readAccSplitFlowConfigJson:" + readAccSplitFlowConfigJson);
                JSONObject accSplitFlowConfigJsonObj = AppPackageUtil.INSTANCE.parseSplitFlowJson(readAccSplitFlowConfigJson);
                if (null != accSplitFlowConfigJsonObj) {
                    log_hook(vpnProfile.accFlag + "==accSplitFlowConfigJsonObjSize:" + accSplitFlowConfigJsonObj.length());
                    Iterator<String> iterator = accSplitFlowConfigJsonObj.keys();
                    // Every non-empty key of the split-flow object is copied to the top level.
                    // JSONObject.put replaces an existing key, so a key such as "client" here
                    // would overwrite the model's own section.
                    while (iterator.hasNext()) {
                        String accSplitKey = iterator.next();
                        if (TextUtils.isEmpty(accSplitKey)) {
                            continue;
                        }
                        jsonObj.put(accSplitKey, accSplitFlowConfigJsonObj.get(accSplitKey));
                    }
                }

                String five_tuple_path = NetworkUtils.getInstance().getFiveTupleCacheConfigPath(service.getApplicationContext());
                String accMultiLinkFiveTupleJson = NetworkUtils.getInstance().readFile(five_tuple_path);
                log_hook(vpnProfile.accFlag + "==accMultiLinkFiveTupleJson:" + accMultiLinkFiveTupleJson);
                JSONArray accMultiLinkFiveTupleJsonArray = AppPackageUtil.INSTANCE.parseFiveTupleJson(accMultiLinkFiveTupleJson);
                // HapAreaLinks is added only when the parsed five-tuple array exists and has at
                // least one element.
                if (null != accMultiLinkFiveTupleJsonArray && accMultiLinkFiveTupleJsonArray.length() > 0) {
                    jsonObj.put("HapAreaLinks", accMultiLinkFiveTupleJsonArray);
                }
                // The only point where the edited JSON replaces the serialized model.
                configModelJson = jsonObj.toString();
            } catch (Exception ex) {
                log_hook("====configModelJson==err:" + ex.getMessage());
            }
        }
        // The config carries the password and login token, so only its size is logged
        log_hook("prepareConfigStr length:" + (configModelJson == null ? 0 : configModelJson.length()));
        return configModelJson;
    }

    @Override
    public void run() {
        // An interrupt is logged and the loop keeps going; only running becoming false ends it.
        while (running) {
            try {
                Thread.sleep(1000);
            } catch (Exception ex) {
                log_hook("====>QyProxyThread中断异常:" + ex.getMessage());
            }
        }
        log_hook("====>TeldaRexThread循环运行finished");
    }

    /**
     * Returns false when service is null. For IPv6 it first asks canProtect, and a false answer
     * breaks out of the labeled block with result still false; IPv4 sockets are protected
     * directly.
     */
    @Override
    public boolean socket_protect(int sd, boolean isIpv6) {
        boolean result = false;
        if (null != service) {
            results:
            if (isIpv6) {
                if (!service.canProtect(sd)) {
                    break results;
                }
                result = service.protect(sd);
            } else {
                result = service.protect(sd);
            }
        }
        return result;
    }

    /**
     * Accepted without any action on the service.
     */
    @Override
    public boolean tun_builder_set_layer(int layer) {
        return true;
    }

    @Override
    public boolean tun_builder_set_remote_address(String address, boolean ipv6) {
        // Sets MTU 1500 whatever the address is. tun_builder_set_mtu calls setMtu again with the
        // client's own value.
        service.setMtu(1500);
        return true;
    }

    /**
     * Accepted without recording the name.
     */
    @Override
    public boolean tun_builder_set_session_name(String name) {
        return true;
    }

    @Override
    public boolean tun_builder_add_address(String address, int prefix_length, String gateway, boolean ipv6, boolean net30) {
        // An IPv4 address goes to the service as a CidrAddress, and an IPv6 address as an
        // "address/prefix" string, for example "fd00::2/64".
        if (!ipv6) {
            service.setTunAddress(new CidrAddress(address, prefix_length));
        } else {
            service.setIpv6Address(address + "/" + prefix_length);
        }
        return true;
    }

    @Override
    public boolean tun_builder_add_route(String address, int prefix_length, int metric, boolean ipv6) {
        // The literal "remote_host" is refused with false before any route is added.
        if (address.equals("remote_host")) {
            return false;
        }
        // Included IPv6 routes are tagged "tun", and IPv4 routes are passed with true; the exclude
        // callback below uses "wifi0" and false.
        if (ipv6) {
            service.addIpv6Route(address + "/" + prefix_length, "tun");
        } else {
            service.addIpv4Route(new CidrAddress(address, prefix_length), true);
        }
        return true;
    }

    @Override
    public boolean tun_builder_exclude_route(String address, int prefix_length, int metric, boolean ipv6) {
        if (ipv6) {
            service.addIpv6Route(address + "/" + prefix_length, "wifi0");
        } else {
            service.addIpv4Route(new CidrAddress(address, prefix_length), false);
        }
        return true;
    }

    /**
     * Defers to the base client's local network list unchanged.
     */
    @Override
    public SWIGTYPE_p_std__vectorT_std__string_t tun_builder_get_local_networks(boolean ipv6) {
        return super.tun_builder_get_local_networks(ipv6);
    }

    @Override
    public boolean tun_builder_reroute_gw(boolean ipv4, boolean ipv6, long flags) {
        // When bit 16 (value 65536) of flags is set, the call reports success without adding any
        // default route.
        if ((flags & (1 << 16)) != 0) {
            return true;
        }
        if (ipv4) {
            service.addRoute("0.0.0.0", "0.0.0.0", "127.0.0.1", "vpnservice-tun");
        }
        if (ipv6) {
            service.addIpv6Route("::/0", "vpnservice-tun");
        }
        return true;
    }

    @Override
    public boolean tun_builder_set_mtu(int mtu) {
        // Overrides the 1500 set in tun_builder_set_remote_address with the value the client
        // supplies.
        service.setMtu(mtu);
        return true;
    }

    @Override
    public boolean tun_builder_add_dns_server(String address, boolean ipv6) {
        // The ipv6 flag is ignored; every DNS address goes to the same service call.
        service.addDnsServer(address);
        return true;
    }

    @Override
    public boolean tun_builder_add_search_domain(String domain) {
        service.setSearchDomain(domain);
        return true;
    }

    /**
     * No builder state is reset here; the service keeps whatever earlier calls set.
     */
    @Override
    public boolean tun_builder_new() {
        return true;
    }

    @Override
    public int tun_builder_establish() {
        // Opens the interface on the service and returns the raw descriptor that detachFd yields
        // from it to the native client.
        return service.openTunPort().detachFd();
    }

    @Override
    public boolean tun_config(String conf) {
        return true;
    }

    /**
     * Returning false tells the client the interface is not kept across sessions.
     */
    @Override
    public boolean tun_builder_persist() {
        return false;
    }

    /**
     * Always reports -1; the client type actually sent is in the config built by buildConfigJson.
     */
    @Override
    public long get_client_type() {
        return -1;
    }

    /**
     * Every log line, including those from buildConfigJson and event_callback, goes to
     * service.appendLog with true. The method always returns true.
     */
    @Override
    public boolean log_hook(String line) {
        service.appendLog(line, true);
        return true;
    }

    /**
     * Looks up the first QyAccModel whose mode equals the event's mode and uses its name. If none
     * matches, only CONFIG_VPN_FAILED falls back to accFlag; any other unmatched event is logged
     * and then dropped. Example: an unmatched mode with event "CONNECTED" produces a log line and
     * no onVpnAction call.
     */
    @Override
    public void event_callback(VpnEvent ev) {
        String qyAccModelName = null;
        QyAccModel qyAccModel = null;
        for (int i = 0; i < QyAccModel.values().length; i++) {
            if (QyAccModel.values()[i].getMode() == ev.getMode()) {
                qyAccModel = QyAccModel.values()[i];
                qyAccModelName = qyAccModel.name();
                break;
            }
        }
        if ("CONFIG_VPN_FAILED".equals(ev.getEventName()) && TextUtils.isEmpty(qyAccModelName)) {
            qyAccModelName = this.accFlag;
        }
        log_hook("TeldaRexThread EventName: " + ev.getEventName() + " ErrorCode:" + ev.getErrorCode() + " ServerIp:" + ev.getServerIp() + " Message:" + ev.getMessage() + " Mode:" + ev.getMode() + " AccFlag:" + qyAccModelName);
        if (TextUtils.isEmpty(qyAccModelName)) {
            return;
        }
        // Event names match exactly and case-sensitively, so each label must stay character for
        // character as the client sends it. Several names share one status, and unlisted names
        // fall to default and are ignored.
        switch (ev.getEventName()) {
            // Three failure names all report LEVEL_VPN_NOT_CONNECTED.
            case "CONNECT_FAILED":
            case "AUTHING-CONNECT_FAILED":
            case "AUTHING_TIMEOUT":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_NOT_CONNECTED, ev);
                break;
            case "CONNECTING_TIMEOUT":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_CONNECTING_TIMEOUT, ev);
                break;
            case "CONNECTED":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_CONNECTED, ev);
                break;
            case "CONFIG_VPN_FAILED":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_CONFIG_VPN_FAILED, ev);
                break;
            case "DELAY_DETECTION_RES":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_DELAY_DETECTION_RES, ev);
                break;
            case "LOGOUT":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_LOGOUT, ev);
                break;
            case "LOGOUT_TIMEOUT":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_LOGOUT_TIMEOUT, ev);
                break;
            case "ADDITIONAL_NODE_UPLOAD":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_ADDITIONAL_NODE_UPLOAD, ev);
                break;
            case "AUTH_FAILED":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_AUTH_FAILED, ev);
                break;
            // DISCONNECTED and STOPPED both report LEVEL_VPN_DISCONNECTED.
            case "DISCONNECTED":
            case "STOPPED":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_DISCONNECTED, ev);
                break;
            case "UNRECONGNISE_STATE":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_UNRECONGNISE_STATE, ev);
                break;
            case "AUTHING":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_AUTH, ev);
                break;
            case "CONNECTED_TIMEOUT":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_CONNECTED_TIMEOUT, ev);
                break;
            case "CONNECTING":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_START, ev);
                break;
            case "CONFIG_VPN_TIMEOUT":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_CONFIG_VPN_TIMEOUT, ev);
                break;
            case "RESUME":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_RESUME, ev);
                break;
            case "SESSION_SPEED":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_SESSION_SPEED_UPLOAD, ev);
                break;
            case "COVERAGE_FLUSH":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_COVERAGE_FLUSH, ev);
                break;
            case "DELAY_DETECTION_INFO":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_DELAY_DETECTION_INFO, ev);
                break;
            // Both the underscore and the space spelling report the forced-offline status.
            case "FORCE_OFFLINE":
            case "FORCE OFFLINE":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_FORCE_OFFLINE, ev);
                break;
            case "IDLE":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_FINAL_IDLE, ev);
                break;
            case "NETWOR_CORRUPT":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_NETWOR_CORRUPT, ev);
                break;
            case "NS_UPLOAD":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_NS_SWITCH_UPLOAD, ev);
                break;
            case "PAUSE":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_PAUSE, ev);
                break;
            case "GAME_START_EVENT":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_GAME_START_EVENT, ev);
                break;
            case "AION_DPS_INFO":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_AION_DPS_INFO, ev);
                break;
            case "GAME_FEATURE_INFO":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_GAME_FEATURE_INFO, ev);
                break;
            case "REPORT_USE_TLS":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_REPORT_USE_TLS, ev);
                break;
            case "REPORT_USE_TLS_FAILED":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_REPORT_USE_TLS_FAILED, ev);
                break;
            case "RELAY_SERVER_UPLOAD":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_RELAY_SERVER_UPLOAD, ev);
                break;
            case "SESSION_INFO":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_SESSION_INFO_UPLOAD, ev);
                break;
            case "MULTI_AREA_TRYACC_EVENT":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_MULTI_AREA_TRYACC_EVENT, ev);
                break;
            case "MULTI_AREA_QUALITY_EVENT":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_MULTI_AREA_QUALITY_EVENT, ev);
                break;
            case "MULTI_LINK_AREA_TRYACC_EVENT":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_MULTI_LINK_AREA_TRYACC_EVENT, ev);
                break;
            case "MULTI_LINK_AREA_QUALITY_EVENT":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_MULTI_LINK_AREA_QUALITY_EVENT, ev);
                break;
            // UPLOAD_SWITCH is reported as the dual-channel switch status.
            case "UPLOAD_SWITCH":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_DUAL_CHANNEL_SWITCH, ev);
                break;
            case "CONFIG_VPN":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_TUN, ev);
                break;
            case "PSPORTAL_PING":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_HOTSPOT_P2P_DELAY_INFO, ev);
                break;
            case "HOTSPOT_LISTEN_ADDRESS":
                service.onVpnAction(qyAccModelName, QyConnectionStatus.LEVEL_VPN_HOTSPOT_LISTEN_ADDRESS, ev);
                break;
            // Unknown event names are already logged above and are not forwarded.
            default:
                break;
        }
    }

    /**
     * Adds nothing beyond the base class's finalize.
     */
    @Override
    public void finalize() {
        super.finalize();
    }
}
