/*
 * Runs an Android VpnService that takes a VpnProfile from its start intent, queues the profile's
 * routes and DNS servers in pending fields, and starts a TunnelWorker on its own thread. Public
 * setters plus addIpv4Route and addIpv6Route fill the same pending fields, and establishTunnel
 * turns them into a tun interface and then clears them. Worker events pass through onVpnEvent and
 * triggerCallBack into package-scoped broadcasts whose action and extra keys come from the
 * ModuleService; if the main process is gone, the service stops itself instead. Stopping has two
 * phases: stopVpn stops the worker and schedules stopServiceSelf 2500 ms later on a Timer. A
 * binder forwards remote calls to these same methods.
 */
package com.renvatec.dravotia.core;

import model.RouteEntry;
import model.VpnLevel;
import model.VpnProfile;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.system.OsConstants;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import compat.NotificationChannelApi29;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import kotlin.Unit;

import net.dravotia.vpn.VpnEvent;

import unnamed.IQyPureService;
import unnamed.IpPrefix;
import unnamed.ModuleLocator;
import unnamed.ModuleService;
import unnamed.PreferenceHelper;
import unnamed.PureHelper;
import unnamed.RouteTable;
import unnamed.TunnelWorker;

public class DravoTiaService extends VpnService implements IQyPureService
{
    /**
     * Null until onStartCommand reads the "profile" extra. log and prepareLogFile check for null,
     * but addRoutes, addDnsServers, establishTunnel and applyAllowedApps read it directly, so they
     * need onStartCommand to have run first.
     */
    public VpnProfile profile;
    static {
        // Load native library
        System.loadLibrary("dravotia-lib");
    }

    /**
     * Stays 0 until setMtu is called and is passed unchanged to the builder in establishTunnel.
     */
    public int m_mtu;
    public VpnService.Builder tunBuilder;
    /**
     * At least one of this field and tunIpAddress must be set before establishTunnel, otherwise
     * that method logs and returns null; both are reset after each build.
     */
    public IpPrefix m_local_address;
    public String tunIpAddress = null;
    /**
     * Filled by addDnsServers and addDnsServer. establishTunnel replaces its contents with the
     * profile list when that list is non-empty and clears it after the build.
     */
    public final Vector<String> m_dns_servers = new Vector<String>();
    /**
     * Pending IPv4 routes; each one carries a flag saying whether it goes through the VPN. Read
     * once per establishTunnel call and then cleared.
     */
    public final RouteTable ipv4Routes = new RouteTable();
    public final RouteTable ipv6Routes = new RouteTable();
    public String m_search_domain = null;
    /**
     * The descriptor from the last successful establish; it is closed before every rebuild so only
     * one tun fd stays open.
     */
    public ParcelFileDescriptor tunDescriptor;
    public TunnelWorker vpnWorker;
    /**
     * Created lazily by stopVpn. stopServiceSelf cancels it and sets it to null, because a
     * cancelled Timer cannot schedule again and the next stopVpn needs a new one.
     */
    public Timer stopTimer = null;
    /**
     * Set the first time triggerCallBack stops the service itself, so repeated terminal events
     * while the main process is dead do not trigger another stop; this class never resets it.
     */
    public boolean stopRequested = false;
    public File logFile = null;
    /**
     * Looked up in onCreate; supplies broadcast keys and resource ids. Most call sites fall back
     * to "" or -1 when it is null.
     */
    public ModuleService _service = null;
    /**
     * The validated cellular network reported by the callback from registerMobileNetwork;
     * bindSocketToNetwork reads it.
     */
    public Network boundNetwork;
    public ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Once set, later network-event node upload messages are dropped by log.
     */
    public boolean _nodeUploadLogged = false;
    public boolean _sessionInfoLogged = false;
    /**
     * The first event broadcast sent while the offline flag is stored; triggerCallBack resends it
     * once the main process is alive again.
     */
    public Intent _pendingResendIntent = null;

    //stopVPN
    @Override
    public void stopVpn(boolean z, String stopAccForReason) throws RemoteException {
        log("DravoTiaService stopVpn, mThreadManager:" + vpnWorker + ", isSendVpnExiting:" + z + ", stopAccForReason:" + stopAccForReason);
        // The worker is only stopped here; destroy waits for the delayed stopServiceSelf so the
        // worker has 2500 ms to wind down.
        if (vpnWorker != null) {
            vpnWorker.stop();
        }
        clearNotifications();
        // Reused if an earlier stop is still pending, so a second stopVpn adds another delayed
        // task to the same Timer.
        if (stopTimer == null) {
            stopTimer = new Timer();
        }
        stopTimer.schedule(new TimerTask() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    // isTimeOut is true here, so a requested exit event reports VPN_CLOSE_TIMEOUT
                    // instead of VPN_CLOSE.
                    stopServiceSelf(z, stopAccForReason, true);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }, 2500L);
    }

    //stopServiceSelf
    @Override
    public void stopServiceSelf(boolean z, String stopAccForReason, boolean isTimeOut) {
        // Reached from the stopVpn timer, from the binder, or directly for LEVEL_VPN_FINAL_IDLE.
        log("DravoTiaService stopServiceSelf, mThreadManager:" + vpnWorker + ",isSendVpnExiting:" + z + ",timer:" + stopTimer + ",isTimeOut:" + isTimeOut + ",stopAccForReason:" + stopAccForReason);
        // Cancelling here means a direct call made while a stopVpn task is pending prevents that
        // delayed second run.
        if (stopTimer != null) {
            stopTimer.cancel();
            stopTimer = null;
        }
        if (vpnWorker != null) {
            // The worker is released and set to null, so later getVpnIpv4Address and getVpnGateway
            // calls return null.
            vpnWorker.destroy();
            vpnWorker = null;
        }
        // z tells the service to announce the exit; both the event name and the extra get the same
        // close text.
        if (z) {
            String logContText = isTimeOut ? "VPN_CLOSE_TIMEOUT" : "VPN_CLOSE";
            triggerCallBack(VpnLevel.LEVEL_VPN_EXITING, 0, 0, logContText, 0, logContText);
        }
        // Unregisters only when the profile asked for cellular binding, matching the registration
        // in onStartCommand.
        if (this.profile != null && this.profile.bindMobileNetwork) {
            unregisterMobileNetwork();
        }
        stopSelf();
    }

    //添加DNS
    public final void addDnsServers()
    {
        // A null profile list leaves m_dns_servers unchanged.
        if(profile.dnsServers == null)
            return;

        for(String dns : profile.dnsServers)
            addDnsServer(dns);
    }

    //日志输出
    public void log(String message)
    {
        // Messages logged before a profile arrives, such as those in onCreate, are dropped
        // completely: no broadcast and no file write.
        if (profile == null || !profile.logEnabled) {
            return;
        }
        // The first network-event node upload message passes and sets the flag; every later one is
        // dropped because this class never clears the flag.
        if (message.contains("ADDITIONAL_NODE_UPLOAD") && message.contains("{\"type\":\"network\",\"eventName\":")) {
            if (this._nodeUploadLogged) {
                return;
            }
            this._nodeUploadLogged = true;
        }
        // Session info messages only set the flag and are still logged.
        if (message.contains("SESSION_INFO") && message.contains("{\"sessionInfo\":")) {
            this._sessionInfoLogged = true;
        }
        String message2 = "QyVpnService===>" + message;
        StringBuilder sb = new StringBuilder();
        // The broadcast action comes from the module service; with no service it becomes an empty
        // action string.
        sb.append(this._service != null ? this._service.getAccKeyString("BroadCastLogAction") : "");
        Intent broadcastIntent = new Intent(sb.toString());
        broadcastIntent.setPackage(getPackageName());
        StringBuilder sb2 = new StringBuilder();
        sb2.append(this._service != null ? this._service.getAccKeyString("VpnLogNameKey") : "");
        broadcastIntent.putExtra(sb2.toString(), message2);
        sendBroadcast(broadcastIntent);
        // The return value is ignored; the exists check below decides whether the file write
        // happens.
        prepareLogFile();
        if (logFile == null || !logFile.exists()) {
            return;
        }
        String logText = message2;
        FileOutputStream fo = null;
        try {
            try {
                // Opened in append mode, so each call adds one line to the existing file.
                fo = new FileOutputStream(logFile, true);
                // Produces "<yyyy-MM-dd HH:mm:ss> QyVpnService===><message>" in the default locale
                // and time zone.
                String date = String.format("%s %s", formatTime(new Date().getTime(), null), logText);
                // The whole line, timestamp included, is encoded; the newline is added after
                // encoding, so lines stay separable.
                if (this.profile.encodeLog) {
                    date = PureHelper.getInstance().encode(date);
                }
                // getBytes uses the platform default charset.
                fo.write((date + "\n").getBytes());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (Exception e22) {
                    e22.printStackTrace();
                }
            }
        }
    }
    //添加Routes到路由表
    public final void addRoutes()
    {
        if(profile.vpnRoutes == null || profile.vpnRoutes.isEmpty()){
            addRouteEntry(new IpPrefix("0.0.0.0", "0.0.0.0"), true);
            // bypassRoutes must be non-null whenever vpnRoutes is empty.
            for (RouteEntry entry:profile.bypassRoutes){
                addRouteEntry(new IpPrefix(entry.getAddress(), entry.getNetmask()),false);
            }
        }else {
            for (RouteEntry entry:profile.vpnRoutes){
                addRouteEntry(new IpPrefix(entry.getAddress(), entry.getNetmask()),true);
            }
        }
    }
    //清楚所有的通知
    public void clearNotifications() {
        // Each step has its own try, so a failure while cancelling does not skip leaving
        // foreground mode.
        try {
            ((android.app.NotificationManager) getSystemService("notification")).cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // true also removes the foreground notification.
            stopForeground(true);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Returns true only when a cached file already exists; after creating the file it still
     * returns false. Callers therefore check logFile.exists() rather than this result.
     */
    public final boolean prepareLogFile() {
        if (this.profile == null) {
            return false;
        }
        if (this.logFile != null && this.logFile.exists()) {
            return true;
        }
        // External cache storage can be unavailable, such as when the medium is unmounted; no path
        // is built then.
        if (getExternalCacheDir() == null) {
            return false;
        }
        // The resulting path is <external cache>/<logDirName>/<logFileName>.txt; the directory is
        // created before the file.
        File file = new File(getExternalCacheDir().getPath() + File.separator + this.profile.logDirName);
        this.logFile = new File(file.getAbsolutePath(), this.profile.logFileName + ".txt");
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            this.logFile.createNewFile();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }
    /**
     * Goes through triggerCallBack, so if the main process is dead this event is neither sent nor
     * acted on, because it is not a stop level.
     */
    public void reportConfigFailure() {
        triggerCallBack(VpnLevel.LEVEL_VPN_CONFIG_FAIL, 0, 0, "CONFIG_OR_INIT_FAILED", 0, "CONFIG_OR_INIT_FAILED");
    }
    //建立tun
    public ParcelFileDescriptor establishTunnel()
    {
         //prepare a new Builder
        if(tunDescriptor!=null){
            try {
                // Closes the previous tunnel before a new one is built, so a rebuild replaces the
                // interface instead of stacking another fd.
                tunDescriptor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A fresh builder each time, so addresses and routes from an earlier build are not carried
        // over.
        tunBuilder = new Builder();
        allowFamilies(tunBuilder);

        //check if we have an ip address
        if(m_local_address==null && tunIpAddress==null)
        {
            // The message text comes from a resource id supplied by the module service.
            log(getString(_service!=null?_service.getResourceStr("tun_no_ip"):-1));
            // null tells the caller that no tunnel was built.
            return null;
        }

        String release = Build.VERSION.RELEASE;

	    tunBuilder.setMtu(m_mtu);
	    if(m_local_address!=null ){
            try {
                // Primary tun address with its own prefix length.
                tunBuilder.addAddress(m_local_address.address, m_local_address.prefixLength);
                if(profile.addExtraAddresses){
                    // Each literal is added to the interface as a /32 address.
                    String[] ips={
                            "6.6.6.6",
                            "101.110.56.10",
                            "1.33.185.23",
                            "211.129.166.175",
                            "61.125.150.9",
                            "121.152.230.19",
                            "24.159.20.23",
                            "38.88.1.5",
                            "38.116.155.12",
                            "64.13.10.30",
                            "45.32.11.23",
                            "203.127.145.156",
                            "115.42.222.246",
                            "119.73.157.211",
                            "195.146.52.55",
                            "212.57.142.11",
                            "62.105.71.60",
                            "178.161.125.10",
                            "193.169.30.122",
                            "188.18.50.20",
                            "134.75.12.20",
                            "211.115.19.22",
                            "63.105.204.16",
                            "61.153.80.7",
                            "61.139.46.56",
                            "120.78.171.226",
                            "219.141.13.11",
                            "202.106.195.15",
                            "218.85.150.11",
                            "219.147.190.215",
                            "218.30.18.44",
                            "122.154.13.246",
                            "58.137.128.24",
                            "113.53.247.14",
                            "118.174.146.13",
                            "119.192.235.12",
                            "140.143.85.90"
                    };
                    for (String ip:ips){
                        if (!ip.equals("0.0.0.0")){
                            tunBuilder.addAddress(ip, 32);
                        }
                    }
                    // Map keys are addresses; a key containing ':' is treated as IPv6 and added as
                    // /128, any other as /32.
                    for (String ip:profile.addressMap.keySet()){
                        if (!ip.equals("0.0.0.0")){
                            tunBuilder.addAddress(ip, ip.contains(":") ? 128 : 32);
                        }
                    }
                    for (String ip:profile.altAddressMap.keySet()){
                        if (!ip.equals("0.0.0.0")){
                            tunBuilder.addAddress(ip, ip.contains(":") ? 128 : 32);
                        }
                    }
                    for (String ip:profile.addressList){
                        if (!ip.equals("0.0.0.0")){
                            tunBuilder.addAddress(ip, ip.contains(":") ? 128 : 32);
                        }
                    }
                    if (profile.extraAddress!=null && profile.extraAddress.length()>0){
                        if (!profile.extraAddress.equals("0.0.0.0")){
                            tunBuilder.addAddress(profile.extraAddress, profile.extraAddress.contains(":") ? 128 : 32);
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                log(getString(_service!=null?_service.getResourceStr("tun_no_ip"):-1));
                return null;
            }

        }

        if(tunIpAddress!=null)
        {
            String[] ipAddr = tunIpAddress.split("/");
            try {

                tunBuilder.addAddress(ipAddr[0], Integer.parseInt(ipAddr[1]));
            } catch (IllegalArgumentException e) {
                log(getString(_service!=null?_service.getResourceStr("tun_no_ip"):-1));
                return null;
            }
        }

        // Set only if setSearchDomain was called since the last build.
        if(m_search_domain!=null)
            tunBuilder.addSearchDomain(m_search_domain);

        // A non-empty profile list replaces any servers queued earlier through addDnsServer.
        if (profile.dnsServers!=null && profile.dnsServers.size()>0){
            m_dns_servers.clear();
            m_dns_servers.addAll(profile.dnsServers);
        }

        // A rejected DNS server is logged and skipped; it does not stop the build.
        for(String dns : m_dns_servers)
        {
            try {
                tunBuilder.addDnsServer(dns);
            } catch (IllegalArgumentException e) {
                String reason=String.format(getString(_service!=null?_service.getResourceStr("dns_add_error"):-1), dns, e.getLocalizedMessage());
                log(reason);
            }
        }

        Collection<RouteTable.Route> routes = ipv4Routes.getRoutes();

        Collection<RouteTable.Route> routes6 = ipv6Routes.getRoutes();


        // On the one brand this checks, the first DNS server is wrapped as a /32 route through the
        // VPN. If no pending IPv4 route already contains it, it is added to the routes being
        // applied so DNS queries enter the tunnel.
        if("samsung".equals(Build.BRAND) && m_dns_servers.size()>= 1){
            try{
                RouteTable.Route dns_route = new RouteTable.Route(new IpPrefix(m_dns_servers.get(0),32),true);
                boolean add_route = false;

                for(RouteTable.Route route: routes){
                    if (route.contains(dns_route))
                        add_route=true;
                }

                if(add_route==false){
                    log(String.format("Warning Samsung Android 5.0+ devices ignore DNS servers outside the VPN range. To enable DNS resolution a route to your DNS Server (%s) has been added." ,m_dns_servers.get(0)));
                    routes.add(dns_route);
                }

            }catch (Exception e){
                // Only IPv4 addresses are logged on failure; addresses containing ':' fail
                // silently here.
                if (!m_dns_servers.get(0).contains(":"))
                    log("Error parsing DNS Server IP: " + m_dns_servers.get(0));
            }
        }

        RouteTable.Route multicastrange= new RouteTable.Route(new IpPrefix("224.0.0.0",3),true);

        StringBuilder sb;
        for (RouteTable.Route route:routes)
        {
            try
            {
                if(multicastrange.contains(route))
                {
                    log(String.format(getString(_service!=null?_service.getResourceStr("ignore_broadcast_route"):-1), route.toString()));
                }else
                    tunBuilder.addRoute(route.getIpv4Address(),route.prefixLength);
            }catch (IllegalArgumentException ia) {
                // A route the builder rejects is logged with its reason, and the loop moves on to
                // the next one.
                sb = new StringBuilder();
                sb.append(getString(_service!=null?_service.getResourceStr("route_rejected"):-1));
                sb.append(route);
                sb.append(" ");
                sb.append(ia.getLocalizedMessage());
                log(sb.toString());
            }
        }
        for (RouteTable.Route route6:routes6)
        {
            try{
                // IPv6 routes skip the multicast filter and are applied as they are.
                tunBuilder.addRoute(route6.getIpv6Address(),route6.prefixLength);
            }catch(IllegalArgumentException ia){
                sb = new StringBuilder();
                sb.append(getString(_service!=null?_service.getResourceStr("route_rejected"):-1));
                sb.append(route6);
                sb.append(" ");
                sb.append(ia.getLocalizedMessage());
                log(sb.toString());
            }
        }
        // Applied after routes so the builder is complete before the per-app rules are set.
        applyAllowedApps(tunBuilder);
        // null lets the system follow its default network as the tunnel's underlying network.
        tunBuilder.setUnderlyingNetworks(null);


        //reset internal state
        m_dns_servers.clear();
        // Pending state is cleared before establish, so the next build needs fresh addresses,
        // routes and DNS values even if this establish fails.
        ipv4Routes.clear();
        ipv6Routes.clear();
        m_local_address=null;
        tunIpAddress=null;
        m_search_domain = null;

        try{
            // establish() returns null when the app is not prepared as the VPN or its permission
            // was revoked.
            ParcelFileDescriptor pFd=tunBuilder.establish();
            if(pFd==null){
                // Turns a null result into an exception so the single catch below handles it like
                // any other failure.
                throw new NullPointerException("Android establish() method returned null (Really broken network configuration?)");
            }
            tunDescriptor=pFd;
            return pFd;
        }catch (Exception e){
            // Every failure returns null without logging; tunDescriptor keeps the fd that was
            // already closed above.
            return null;
        }
    }

    /**
     * Requests a cellular network so that sockets can be bound to it
     * */
    public final void registerMobileNetwork() {
        log("DravoTiaService exec registerMobileNetwork");
        try {
            final ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Request a cellular network with internet capability
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();
            // The callback runs on a ConnectivityManager thread and writes boundNetwork, which
            // bindSocketToNetwork reads from other threads.
            networkCallback = new ConnectivityManager.NetworkCallback() {
                /**
                 * Based on the request, we've found a suitable network to use.
                 */
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // The first matching network is taken as soon as it is available, before it is
                    // validated.
                    boundNetwork = network;
                    log("DravoTiaService registerMobileNetwork 已根据功能和传输类型找到合适的网络 " + (network != null));
                }

                @Override
                public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                    log("DravoTiaService registerMobileNetwork onCapabilitiesChanged " + (network != null) + " " + (networkCapabilities != null));
                    // Only validated networks are checked: Wi-Fi is only logged, and a cellular
                    // network replaces boundNetwork.
                    if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            log("DravoTiaService registerMobileNetwork wifi已经连接");
                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            log("DravoTiaService registerMobileNetwork 数据流量已经连接");
                            boundNetwork = network;
                        } else {
                            log("DravoTiaService registerMobileNetwork 其他网络");
                        }
                    }
                }
            };
            // The request stays active until unregisterMobileNetwork removes the callback.
            connMgr.requestNetwork(request, networkCallback);
            log("DravoTiaService exec registerMobileNetwork start");
        } catch (Exception e) {
            log("DravoTiaService exec registerMobileNetwork exception:" + e.getMessage());
        }
    }

    public final void unregisterMobileNetwork() {
        log("DravoTiaService exec unregisterMobileNetwork");
        // Does nothing if registerMobileNetwork never succeeded in creating the callback.
        if (networkCallback != null) {
            try {
                ((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                log("DravoTiaService exec unregisterMobileNetwork exception:" + e.getMessage());
            }
            // Cleared even if unregistering threw, so later bind attempts return false.
            boundNetwork = null;
        }
    }

    /**
     * 启动VpnWorker
     * */
    public void startVpnWorker() {
        log("初始化模块中...");
        // The worker gets this service and the profile; running it on a new thread lets
        // onStartCommand return at once.
        vpnWorker = new TunnelWorker(this, profile);
        new Thread(vpnWorker).start();
    }

    //生命周期管理
    @Override
    public void onCreate() {
        // With no profile yet, this returns false and the following log call is dropped.
        prepareLogFile();
        log("DravoTiaService onCreate");
        this._service = (ModuleService) ModuleLocator.getService(ModuleLocator.VPN_MODULE);
        // 检查结果
        if (_service == null){
            // Throwing here crashes the service process at creation when no implementation is
            // registered.
            throw new NullPointerException("DravoTiaService iModuleService is empty, Please check whether the implementation class existence!");
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        log("DravoTiaService onStartCommand");
        // The refresher is registered on every start, before the intent checks, so it is in place
        // even for a null intent.
        PureHelper.getInstance().setNotificationRefresher(getApplicationContext(),(notification, id, channelId, channelName, importance, description, bypassDnd, lockscreen, showBadge) ->
                refreshNotificationSafely(notification,id,channelId,channelName,importance,description,bypassDnd,lockscreen,showBadge));
        // A null intent happens when the system restarts the service; nothing is set up, and
        // START_NOT_STICKY avoids further restarts.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        this.profile = (VpnProfile) intent.getSerializableExtra("profile");
        if (this.profile == null) {
            return START_NOT_STICKY;
        }
        log("DravoTiaService init profile:" + this.profile.profileInfo);
        log("DravoTiaService addRoute()");
        // Routes and DNS servers are queued before the worker starts. Cellular registration also
        // comes first, so boundNetwork may already be set when sockets are bound.
        addRoutes();
        log("DravoTiaService addDns()");
        addDnsServers();
        log("DravoTiaService runVpn()");
        if (this.profile.bindMobileNetwork) {
            registerMobileNetwork();
        }
        startVpnWorker();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy(){
        log("DravoTiaService onDestroy()");
        try {
            // Unlike stopVpn, destroy follows stop right away, and no exit event is sent.
            if(vpnWorker != null){
                vpnWorker.stop();
                vpnWorker.destroy();
                vpnWorker = null;
            }

            clearNotifications();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        log("DravoTiaService onLowMemory()");
        super.onLowMemory();
    }

    //提供binder便于跨服务传递
    @Override
    public IBinder onBind(Intent intent )
    {
        log("DravoTiaService onBind");
        String action = intent.getAction();
        // Only this action gets the service's own binder; any other intent goes to the VpnService
        // default, which serves the system VPN interface.
        if(action != null && action.equals("com.renvatec.libsdk.dravotia.START_SERVICE")){
            return binder;
        }else{
            return super.onBind(intent);
        }
    }

    @Override
    public boolean onUnbind(Intent intent )
    {
        log("DravoTiaService onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRevoke()
    {
        log("DravoTiaService onRevoke:"+getApplicationContext());
        try {
            // A failure while storing the offline flag is ignored so the revoke handling below
            // still runs.
            PreferenceHelper.putString(getApplicationContext(), PreferenceHelper.OFFLINE_FLAG_KEY, "YES");
        }catch (Exception e){}
        clearNotifications();
        // If the main process is dead, SYS_REVOKE is one of the levels that makes triggerCallBack
        // stop the service itself.
        triggerCallBack(VpnLevel.LEVEL_VPN_SYS_REVOKE,0,0,"VPN_REVOKE",0,"VPN_REVOKE");
    }
    //添加DNS查询目录，允许设备通过自动补全来查找主机
    public void setSearchDomain(String domain)
    {
        //Don't set if already set
        if(m_search_domain==null)
            m_search_domain = domain;
    }

    //恢复vpn
    @Override
    public void resumeVpn() throws RemoteException {
        log("DravoTiaService resume()");
        // Requires a running worker; there is no null check here, unlike the getters.
        vpnWorker.resume();
    }


    /**
     * 判断网卡名是否为tun设备
     * @param network
     * @return
     */
    public final boolean isTunInterface(String network){
        // For example "tun0", "(null)" and "vpnservice-tun" give true, while "wlan0" and null give
        // false.
        return network!=null && (network.startsWith("tun") || "(null)".equals(network) || "vpnservice-tun".equals(network));
    }

    //暂停vpn
    @Override
    public void pauseVpn() throws RemoteException {
        log("DravoTiaService pause()");
        vpnWorker.pause();
    }

    @Override
    public String getVpnIpv4Address() throws RemoteException{
        if (vpnWorker != null) {
            // Returns null once stopServiceSelf or onDestroy has released the worker.
            return vpnWorker.get_connect_info().getVpnIpv4Address();
        }
        return null;
    }

    @Override
    public String getVpnGateway() throws RemoteException{
        if (vpnWorker != null) {
            return vpnWorker.get_connect_info().getVpnGw4Address();
        }
        return null;
    }


    /**
     * Creates the notification channel if needed, shows the notification and starts foreground mode.
     * @param n notification
     * @param id notifyId
     * @param channelId channelIdString
     * @param channelName channelNameString
     * @param importance channel importance
     * @param description channel's description
     * @param bypassDnd whether the channel bypasses Do Not Disturb
     * @param lockscreen flag applied to the channel on Android 10+
     * @param showBadge whether the channel shows a badge
     */
    @Override
    public void refreshNotification(Notification n, int id, String channelId, String channelName, int importance, String description, boolean bypassDnd, boolean lockscreen, boolean showBadge) throws RemoteException {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String tempChannelId = channelId;
                String tempChannelName = channelName;
                // Empty channel values fall back to the class name, e.g. "DravoTiaServiceChannelId".
                if (TextUtils.isEmpty(channelId)) {
                    // An empty id or name falls back to the class name, for example
                    // "DravoTiaServiceChannelName".
                    tempChannelId = this.getClass().getSimpleName() + "ChannelId";
                }
                if (TextUtils.isEmpty(channelName)) {
                    tempChannelName = this.getClass().getSimpleName() + "ChannelName";
                }
                int tempImportance = importance;
                // Any negative importance is treated as unset and becomes IMPORTANCE_DEFAULT.
                if (tempImportance <= -1) {
                    tempImportance = NotificationManager.IMPORTANCE_DEFAULT;
                }
                NotificationChannel channel = new NotificationChannel(tempChannelId, tempChannelName, tempImportance);
                if (!TextUtils.isEmpty(description)) {
                    channel.setDescription(description);
                }
                channel.setBypassDnd(bypassDnd);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The lockscreen flag is applied only from API 29 on, through the helper.
                    NotificationChannelApi29.apply(channel, lockscreen);
                }
                channel.setShowBadge(showBadge);
                if (id <= 0) {
                    // A non-positive id is replaced with a hash so startForeground gets an id;
                    // before Android O the notification's hash is used instead.
                    id = channel.hashCode();
                }
                NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating a channel with an existing id updates it, so repeated refreshes are
                // allowed.
                manager.createNotificationChannel(channel);
            } else {
                if (id <= 0) {
                    id = n.hashCode();
                }
            }
            NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                // A failed notify is only logged; startForeground is still tried with the same id
                // and notification.
                manager.notify(id, n);
            } catch (Exception e) {
                log("refreshNotificationBar notify err:" + e.getMessage());
            }
            this.startForeground(id, n);
            // Stores the id actually used, including a derived hash.
            PreferenceHelper.putInt(getApplicationContext(), "lastTeldaRexNotifyId", id);
        } catch (Exception e) {
            log("refreshNotificationBar error:" + e.getMessage());
        }
    }

    public void setLocalAddress(IpPrefix local)
    {
        m_local_address=local;
    }

    public void addDnsServer(String address)
    {
        m_dns_servers.add(address);
    }


    /**
     * Each stub method calls the outer service method of the same name on the binder thread, so
     * locking is left to those methods.
     */
    public class DravoTiaBinder extends IQyPureService.RemoteStub
    {
        @Override
        public void stopVpn(boolean z, String str) throws RemoteException
        {
            DravoTiaService.this.stopVpn(z,str);
        }

        @Override
        public void stopServiceSelf(boolean z, String str, boolean isTimeOut) throws RemoteException{
            DravoTiaService.this.stopServiceSelf(z,str,isTimeOut);
        }

        //获取vpnIp
        @Override
        public String getVpnIpv4Address() throws RemoteException{
            return DravoTiaService.this.getVpnIpv4Address();
        }

        //恢复vpn
        @Override
        public void resumeVpn() throws RemoteException {
            DravoTiaService.this.resumeVpn();
        }

        //暂停vpn
        @Override
        public void pauseVpn() throws RemoteException {
            DravoTiaService.this.pauseVpn();
        }

        @Override
        public String getVpnGateway() throws RemoteException{
            return DravoTiaService.this.getVpnGateway();
        }

        @Override
        public void refreshNotification(Notification n, int id, String channelId, String channelName, int importance, String description, boolean bypassDnd, boolean lockscreen, boolean showBadge) throws RemoteException {
            DravoTiaService.this.refreshNotification(n,id,channelId,channelName,importance,description,bypassDnd,lockscreen,showBadge);
        }

        @Override
        public void onReset() throws RemoteException {
            //回调了service里面onReset方法
            DravoTiaService.this.onReset();
        }

        @Override
        public void onMessage(String message) throws RemoteException {
            //回调了service里面onMessage方法
            DravoTiaService.this.onMessage(message);
        }
    }

    /**
     * An instance field built with the service; both onBind and asBinder return it.
     */
    public IBinder binder=new DravoTiaBinder();

    public void addIpv6Route(String dest, String str2) {
        // dest must be in "address/prefix" form; the interface name decides whether the route goes
        // through the VPN.
        addIpv6RouteEntry(dest,isTunInterface(str2));
    }

    public void addIpv4Route(String dest, String prefix, String gateway, String str3) {
        IpPrefix prefixInfo = new IpPrefix(dest, prefix);
        boolean isVpnDevice = isTunInterface(str3);
        RouteTable.Route rou = new RouteTable.Route(new IpPrefix(gateway, 32), false);
        // With no local address yet, the route is dropped without a log message.
        if (m_local_address == null) {
            return;
        }
        RouteTable.Route rou2 = new RouteTable.Route(m_local_address, true);
        if (rou2.contains(rou)) {
            isVpnDevice = true;
        }
        // A broadcast gateway also marks the route as going through the VPN.
        if (gateway != null && gateway.equals("255.255.255.255")) {
            isVpnDevice = true;
        }
        if (prefixInfo.prefixLength == 32) {
            prefix.equals("255.255.255.255");
        }
        // Normalized before storing, so routes are stored in one consistent form.
        prefixInfo.normalize();
        ipv4Routes.addIpv4(prefixInfo, isVpnDevice);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void allowFamilies(VpnService.Builder builder)
    {
        // With both families allowed, a family that has no tunnel address or route is not blocked.
        builder.allowFamily(OsConstants.AF_INET);
        builder.allowFamily(OsConstants.AF_INET6);
    }

    @Override
    public IBinder asBinder(){ return binder;}

    public void addIpv6RouteEntry(String dest,boolean route_via_vpn)
    {
        Inet6Address bi;
        String[] pp=dest.split("/");
        try{
            // The host part is parsed as an address literal and expected to be IPv6; an
            // UnknownHostException drops the route silently.
            bi=(Inet6Address) InetAddress.getAllByName(pp[0])[0];
            int prefix = Integer.parseInt(pp[1]);
            ipv6Routes.addIpv6(bi,prefix,route_via_vpn);
        } catch (UnknownHostException e){
            return;
        }
    }

    /**
     * 将socket绑定到已找到的移动网络
     * */
    public boolean bindSocketToNetwork(int socketfd) {
        if (boundNetwork != null) {
            try {
                // fromFd duplicates the descriptor; binding the duplicate binds the same
                // underlying socket.
                ParcelFileDescriptor fdTemp = ParcelFileDescriptor.fromFd(socketfd);
                boundNetwork.bindSocket(fdTemp.getFileDescriptor());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                log("DravoTiaService exec bindNetwork exception:" + e.getMessage());
                return false;
            }
        }
        // false means no cellular network is known yet, so the socket keeps default routing.
        return false;
    }

    public void addRouteEntry(IpPrefix prefix,boolean route_via_vpn)
    {
        // route_via_vpn false marks a bypass entry in the IPv4 table.
        ipv4Routes.addIpv4(prefix,route_via_vpn);
    }

    //设置mtu
    public void setMtu(int mtu)
    {
        m_mtu=mtu;
    }
    //设置允许使用vpn的app
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void applyAllowedApps(VpnService.Builder builder)
    {
        // An empty or null list leaves every app using the VPN.
        if(profile.allowedApps == null || profile.allowedApps.isEmpty())
            return;

        log("setAllowedVpnPackages=====>isGlobalProxy:" + this.profile.globalProxy + "=====>allowedAppsVpn:" + this.profile.allowedApps.size());
        for(String app : profile.allowedApps){
            try{
                // In global mode the listed apps are excluded; otherwise only the listed apps use
                // the VPN. A package that cannot be added is skipped.
                if(profile.globalProxy)
                    builder.addDisallowedApplication(app);
                else
                    builder.addAllowedApplication(app);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //设置Ip地址
    public void setTunIpAddress(String address)
    {
        tunIpAddress=address;
    }

    /**
     * Static setter that stores the network on the given service and returns it unchanged.
     */
    public static Network setBoundNetwork(DravoTiaService target,Network maybeNetwork) {
        target.boundNetwork = maybeNetwork;
        return maybeNetwork;
    }

    public final void triggerCallBack(final VpnLevel level, final long dynCode, final long success, final String extra, final long errorCode, final String eventName) {
        Context appContext = getApplicationContext();
        // When the main process that receives broadcasts is dead, events are handled here instead
        // of being sent.
        boolean isAlive = PureHelper.getInstance().isMainProcessAlive(appContext, this.getApplicationContext().getPackageName());
        if (!isAlive) {
            log("triggerCallBack:主进程已死，放弃发送，自己处理！");
            // Terminal levels stop the service once; stopVpn(false) sends no exit event, and the
            // offline flag is removed once the stop is scheduled.
            switch (level) {
                case LEVEL_VPN_EXITING:
                case LEVEL_VPN_FORCE_OFFLINE:
                case LEVEL_VPN_AUTH_FAILED:
                case LEVEL_VPN_NOT_CONNECTED:
                case LEVEL_VPN_DISCONNECTED:
                case LEVEL_VPN_CONFIG_VPN_TIMEOUT:
                case LEVEL_VPN_CONNECTING_TIMEOUT:
                case LEVEL_VPN_CONNECTED_TIMEOUT:
                case LEVEL_VPN_SYS_REVOKE:
                    if (!this.stopRequested) {
                        try {
                            this.stopRequested = true;
                            /**
                             * 回调了stopVpn()
                             * */
                            stopVpn(false, "主进程已死，放弃发送，自己处理！");
                            PreferenceHelper.remove(getApplicationContext(), PreferenceHelper.OFFLINE_FLAG_KEY);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    log("triggerCallBack:Skip repeat stop event");
                    return;
                // Final idle stops at once, without the 2500 ms worker grace period.
                case LEVEL_VPN_FINAL_IDLE:
                    /**
                     * 回调了stopServiceSelf()
                     * */
                    stopServiceSelf(false, "主进程已死，放弃发送，自己处理！", false);
                    return;
                default:
                    return;
            }
        } else {
            // When a remembered intent exists and the offline flag is still stored, the old
            // broadcast is resent, and the current event follows 1500 ms later. The remembered
            // intent is kept, so later events take this path while the flag stays.
            if (this._pendingResendIntent != null && PreferenceHelper.hasValue(getApplicationContext(), PreferenceHelper.OFFLINE_FLAG_KEY)) {
                log("triggerCallBack:resend once broadcast");
                sendBroadcast(this._pendingResendIntent);
                PureHelper h = PureHelper.getInstance();
                Context appContext2 = getApplicationContext();
                h.postDelayed(appContext2, 1500L, () -> sendVpnEventLater(level, extra, errorCode, eventName));
                return;
            }
            // In the normal path, any remembered intent is dropped before the event is broadcast.
            this._pendingResendIntent = null;
            sendVpnBroadcast(level, extra, errorCode, eventName);
        }
    }
    public final void sendVpnBroadcast(VpnLevel level, String extra, long errorCode, String eventName) {
        // 广播事件
        StringBuilder sb = new StringBuilder();
        sb.append(this._service != null ? this._service.getAccKeyString("BroadCastVpnAction") : "");
        Intent broadcastIntent = new Intent(sb.toString());
        broadcastIntent.setPackage(getPackageName());
        StringBuilder sb2 = new StringBuilder();
        sb2.append(this._service != null ? this._service.getAccKeyString("VpnEnumIndexKey") : "");
        // The level is sent as its ordinal, so receivers depend on the order of the VpnLevel
        // constants.
        broadcastIntent.putExtra(sb2.toString(), level.ordinal());
        StringBuilder sb3 = new StringBuilder();
        sb3.append(this._service != null ? this._service.getAccKeyString("VpnEnumNameKey") : "");
        broadcastIntent.putExtra(sb3.toString(), eventName);
        StringBuilder sb4 = new StringBuilder();
        sb4.append(this._service != null ? this._service.getAccKeyString("VpnEnumCodeKey") : "");
        broadcastIntent.putExtra(sb4.toString(), errorCode);
        StringBuilder sb5 = new StringBuilder();
        sb5.append(this._service != null ? this._service.getAccKeyString("VpnEnumExtraKey") : "");
        broadcastIntent.putExtra(sb5.toString(), extra);
        // Only the first broadcast sent while the offline flag is stored is remembered for a
        // resend.
        if (this._pendingResendIntent == null && PreferenceHelper.hasValue(getApplicationContext(), PreferenceHelper.OFFLINE_FLAG_KEY)) {
            this._pendingResendIntent = broadcastIntent;
        }
        sendBroadcast(broadcastIntent);
    }

    public void onVpnEvent(VpnLevel level, VpnEvent event) {
        String extra = event.getMessage();
        String eventName = event.getEventName();
        long success = event.getEvent();
        long dynCode = event.getMode();
        long errorCode = event.getErrorCode();
        switch (level) {
            case LEVEL_VPN_FORCE_OFFLINE:
                try {
                    // The flag is stored before triggerCallBack runs, so this event's own
                    // broadcast becomes the remembered resend intent.
                    PreferenceHelper.putString(this.getApplicationContext(), PreferenceHelper.OFFLINE_FLAG_KEY, "YES");
                    break;
                } catch (Exception e) {
                    break;
                }
            case LEVEL_VPN_SESSION_INFO_UPLOAD: {
                // Session info is written to the session file; if the write succeeds, the
                // broadcast carries a null extra, and if it fails, the text travels in the
                // broadcast.
                boolean isHasSucceeded = PureHelper.getInstance().writeFile(new File(PureHelper.getInstance().getSessionFilePath(getApplicationContext())), extra, Charset.forName("UTF-8"), false);
                if (!isHasSucceeded) break;
                extra = null;
                break;
            }
            default:
                break;
        }
        triggerCallBack(level, dynCode, success, extra, errorCode, eventName);
    }

    public static String formatTime(long timeMillis, String format) {
        if (format == null || format.isEmpty()) {
            // A null or empty format falls back to "yyyy-MM-dd HH:mm:ss"; a new SimpleDateFormat
            // is built each call because that class is not thread-safe.
            format = "yyyy-MM-dd HH:mm:ss";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date(timeMillis);
        return sdf.format(date);
    }

    /**
     * Adapts the notification refresher callback to refreshNotification; the boxed arguments are
     * unboxed on the call, and null is returned in place of Unit.
     */
    private Unit refreshNotificationSafely(Notification n, Integer id, String channelId, String channelName, Integer importance, String description, Boolean bypassDnd, Boolean lockscreen, Boolean showBadge) {
        try {
            this.refreshNotification(n, id, channelId, channelName, importance, description, bypassDnd, lockscreen, showBadge);
        } catch (android.os.RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs the delayed broadcast queued by triggerCallBack.
     */
    private Unit sendVpnEventLater(VpnLevel level, String message, long code, String name) {
        this.sendVpnBroadcast(level, message, code, name);
        return null;
    }

    /**
     * Reached through the binder's onReset; nothing is done here.
     */
    @Override
    public void onReset() {
    }

    /**
     * Reached through the binder's onMessage; the message is ignored.
     */
    @Override
    public void onMessage(String message) throws RemoteException {
    }
}
