/*
 * Declares the native entry points through which Java wrappers drive native VPN client,
 * connection-info, event and tunnel-builder objects, plus the static upcall methods that native
 * code invokes to run Java overrides. Native objects are handled as long addresses: new_ functions
 * return one, instance functions take it together with the Java wrapper, and delete_ functions
 * release it. The director_connect functions tie a Java object to its native counterpart so that
 * native virtual calls land in the SwigDirector_ methods. Those methods forward each call to the
 * matching instance method and hand its result back unchanged. Class initialisation calls
 * swig_module_init, so the native library must already be loaded.
 */
package net.teldarex.vpn;

/**
 * Every member is static, so the class serves only as a namespace for the native bindings and
 * upcall targets.
 */
public class TeldarexCliJNI {
  /**
   * Returns the address of a newly allocated native object as a long; its matching release is
   * delete_VpnConnectionInfo, called with that same address.
   */
  public final static native long new_VpnConnectionInfo();
  public final static native void delete_VpnConnectionInfo(long jarg1);
  /**
   * Instance getters take the object's address in jarg1 and its Java wrapper in jarg1_. Passing
   * the wrapper keeps it strongly reachable for the whole native call, so a finalizer or cleaner
   * tied to it cannot release the address mid-call.
   */
  public final static native String VpnConnectionInfo_getVpnInterfaceName(long jarg1, VpnConnectionInfo jarg1_);
  public final static native String VpnConnectionInfo_getVpnInterfaceId(long jarg1, VpnConnectionInfo jarg1_);
  public final static native String VpnConnectionInfo_getVpnInterfaceGuid(long jarg1, VpnConnectionInfo jarg1_);
  public final static native String VpnConnectionInfo_getVpnIpv4Address(long jarg1, VpnConnectionInfo jarg1_);
  public final static native String VpnConnectionInfo_getVpnIpv6Address(long jarg1, VpnConnectionInfo jarg1_);
  public final static native String VpnConnectionInfo_getVpnGw4Address(long jarg1, VpnConnectionInfo jarg1_);
  public final static native String VpnConnectionInfo_getVpnGw6Address(long jarg1, VpnConnectionInfo jarg1_);
  public final static native String VpnConnectionInfo_getNasIpAddress(long jarg1, VpnConnectionInfo jarg1_);
  /**
   * The mode comes back as a raw long rather than an enum, and mapping it to a meaning is left to
   * the caller.
   */
  public final static native long VpnConnectionInfo_getMode(long jarg1, VpnConnectionInfo jarg1_);
  /**
   * VpnEvent uses the same allocate/release pairing as VpnConnectionInfo. Its setters write into
   * the native object addressed by jarg1.
   */
  public final static native long new_VpnEvent();
  public final static native void delete_VpnEvent(long jarg1);
  public final static native long VpnEvent_getMode(long jarg1, VpnEvent jarg1_);
  public final static native void VpnEvent_setEvent(long jarg1, VpnEvent jarg1_, long jarg2);
  public final static native long VpnEvent_getEvent(long jarg1, VpnEvent jarg1_);
  public final static native void VpnEvent_setMessage(long jarg1, VpnEvent jarg1_, String jarg2);
  public final static native String VpnEvent_getMessage(long jarg1, VpnEvent jarg1_);
  public final static native void VpnEvent_setEventName(long jarg1, VpnEvent jarg1_, String jarg2);
  public final static native String VpnEvent_getEventName(long jarg1, VpnEvent jarg1_);
  public final static native void VpnEvent_setErrorCode(long jarg1, VpnEvent jarg1_, long jarg2);
  public final static native long VpnEvent_getErrorCode(long jarg1, VpnEvent jarg1_);
  public final static native void VpnEvent_setModel(long jarg1, VpnEvent jarg1_, long jarg2);
  public final static native String VpnEvent_getServerIp(long jarg1, VpnEvent jarg1_);
  /**
   * Binds the Java wrapper obj to the native object at cptr, so native virtual calls on that
   * object are routed to the SwigDirector_TeldaRexClient_ upcalls below; mem_start and mem_force
   * are passed through as given.
   */
  public final static native void TeldaRexClient_director_connect(TeldaRexClient obj, long cptr, boolean mem_start, boolean mem_force);
  /**
   * Takes the same obj/cptr pair as director_connect, with a single mem_start flag, to adjust an
   * object that has already been bound.
   */
  public final static native void TeldaRexClient_change_ownership(TeldaRexClient obj, long cptr, boolean mem_start);
  public final static native void TeldaRexClient_pause(long jarg1, TeldaRexClient jarg1_, String reason);
  public final static native void TeldaRexClient_resume(long jarg1, TeldaRexClient jarg1_, String config, String reason);
  public final static native void TeldaRexClient_setConfigProcessing(long jarg1, TeldaRexClient jarg1_, String jpropName, String jvalue);
  /**
   * The SwigExplicit form runs the native base implementation of stop directly instead of
   * dispatching through the director. A Java override of stop can therefore use it as its default
   * without re-entering SwigDirector_TeldaRexClient_stop and looping.
   */
  public final static native void TeldaRexClient_stopSwigExplicitTeldaRexClient(long jarg1, TeldaRexClient jarg1_, String reason);
  public final static native void TeldaRexClient_initial(long jarg1, TeldaRexClient jarg1_, String basePath);
  /**
   * start and startDivert share one signature, a config string and a username, and report their
   * outcome through the boolean result.
   */
  public final static native boolean TeldaRexClient_start(long jarg1, TeldaRexClient jarg1_, String config, String username);
  public final static native boolean TeldaRexClient_startDivert(long jarg1, TeldaRexClient jarg1_, String config, String username);
  public final static native void TeldaRexClient_stop(long jarg1, TeldaRexClient jarg1_, String reason);
  /**
   * Returns a native address as a long rather than a Java object. The format string is forwarded
   * untouched, and the caller has to wrap the address itself.
   */
  public final static native long TeldaRexClient_get_connect_info(long jarg1, TeldaRexClient jarg1_, String format);
  public final static native long TeldaRexClient_get_client_type(long jarg1, TeldaRexClient jarg1_);
  public final static native void TeldaRexClient_destroy(long jarg1, TeldaRexClient jarg1_, String reason);
  /**
   * The socket travels as a plain int, so descriptors cross by value and are never wrapped in a
   * Java object.
   */
  public final static native boolean TeldaRexClient_socket_protect(long jarg1, TeldaRexClient jarg1_, int socket, boolean handle_exception);
  public final static native boolean TeldaRexClient_tun_config(long jarg1, TeldaRexClient jarg1_, String line);
  /**
   * event_addr is the native event's address and jarg2_ is its wrapper, which is kept reachable
   * during the call in the same way jarg1_ is for the client.
   */
  public final static native void TeldaRexClient_event_callback(long jarg1, TeldaRexClient jarg1_, long event_addr, VpnEvent jarg2_);
  /**
   * The boolean returned here is the same slot that SwigDirector_TeldaRexClient_log_hook fills
   * with the Java override's result.
   */
  public final static native boolean TeldaRexClient_log_hook(long jarg1, TeldaRexClient jarg1_, String jmsg);
  public final static native long new_TeldaRexClient();
  /**
   * Converts a client address to the address of its native base-class part. The two can differ, so
   * a client address has to be upcast before it is used where a base-class address is expected.
   */
  public final static native long TeldaRexClient_SWIGUpcast(long jarg1);
  /**
   * Releases the native client at jarg1. No wrapper is passed, so any wrapper still holding this
   * address must not be used afterwards.
   */
  public final static native void delete_TeldaRexClient(long jarg1);
  /**
   * Same binding as TeldaRexClient_director_connect, except that native calls are routed to the
   * SwigDirector_TunBuilder_ upcalls.
   */
  public final static native void TunBuilder_director_connect(TunBuilder obj, long cptr, boolean mem_start, boolean mem_force);
  public final static native void TunBuilder_change_ownership(TunBuilder obj, long cptr, boolean mem_start);
  /**
   * Each tunnel-builder operation comes in a pair. The plain form dispatches virtually and so
   * reaches a Java override through the director, while the SwigExplicit form runs the native base
   * implementation, which a Java override uses to fall back to the default.
   */
  public final static native boolean TunBuilder_tun_builder_add_addressSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_, String addr, int prefix_length, String gateway, boolean ipv6, boolean net30);
  public final static native boolean TunBuilder_tun_builder_add_address(long jarg1, TunBuilder jarg1_, String addr, int prefix_length, String gateway, boolean ipv6, boolean net30);
  public final static native boolean TunBuilder_tun_builder_set_remote_addressSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_, String address, boolean ipv6);
  public final static native boolean TunBuilder_tun_builder_set_remote_address(long jarg1, TunBuilder jarg1_, String address, boolean ipv6);
  public final static native boolean TunBuilder_tun_builder_add_routeSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_, String address, int prefix_length, int metric, boolean ipv6);
  public final static native boolean TunBuilder_tun_builder_add_route(long jarg1, TunBuilder jarg1_, String address, int prefix_length, int metric, boolean ipv6);
  public final static native boolean TunBuilder_tun_builder_exclude_routeSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_, String address, int prefix_length, int metric, boolean ipv6);
  public final static native boolean TunBuilder_tun_builder_exclude_route(long jarg1, TunBuilder jarg1_, String address, int prefix_length, int metric, boolean ipv6);
  public final static native boolean TunBuilder_tun_builder_add_dns_serverSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_, String address, boolean ipv6);
  public final static native boolean TunBuilder_tun_builder_add_dns_server(long jarg1, TunBuilder jarg1_, String address, boolean ipv6);
  public final static native boolean TunBuilder_tun_builder_add_search_domainSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_, String domain);
  public final static native boolean TunBuilder_tun_builder_add_search_domain(long jarg1, TunBuilder jarg1_, String domain);
  public final static native boolean TunBuilder_tun_builder_set_mtuSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_, int mtu);
  public final static native boolean TunBuilder_tun_builder_set_mtu(long jarg1, TunBuilder jarg1_, int mtu);
  public final static native boolean TunBuilder_tun_builder_set_session_nameSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_, String name);
  public final static native boolean TunBuilder_tun_builder_set_session_name(long jarg1, TunBuilder jarg1_, String name);
  public final static native boolean TunBuilder_tun_builder_add_proxy_bypassSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_, String bypass_host);
  public final static native boolean TunBuilder_tun_builder_add_proxy_bypass(long jarg1, TunBuilder jarg1_, String bypass_host);
  public final static native boolean TunBuilder_tun_builder_set_proxy_auto_config_urlSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_, String url);
  public final static native boolean TunBuilder_tun_builder_set_proxy_auto_config_url(long jarg1, TunBuilder jarg1_, String url);
  public final static native boolean TunBuilder_tun_builder_set_proxy_httpSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_, String host, int port);
  public final static native boolean TunBuilder_tun_builder_set_proxy_http(long jarg1, TunBuilder jarg1_, String host, int port);
  public final static native boolean TunBuilder_tun_builder_set_proxy_httpsSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_, String host, int port);
  public final static native boolean TunBuilder_tun_builder_set_proxy_https(long jarg1, TunBuilder jarg1_, String host, int port);
  public final static native boolean TunBuilder_tun_builder_add_wins_serverSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_, String address);
  public final static native boolean TunBuilder_tun_builder_add_wins_server(long jarg1, TunBuilder jarg1_, String address);
  /**
   * ipv4 and ipv6 are independent booleans, so one call can request both address families, one, or
   * neither, with flags passed alongside as a long.
   */
  public final static native boolean TunBuilder_tun_builder_reroute_gwSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_, boolean ipv4, boolean ipv6, long flags);
  public final static native boolean TunBuilder_tun_builder_reroute_gw(long jarg1, TunBuilder jarg1_, boolean ipv4, boolean ipv6, long flags);
  public final static native boolean TunBuilder_tun_builder_set_route_metric_defaultSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_, int metric);
  public final static native boolean TunBuilder_tun_builder_set_route_metric_default(long jarg1, TunBuilder jarg1_, int metric);
  public final static native boolean TunBuilder_tun_builder_newSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_);
  public final static native boolean TunBuilder_tun_builder_new(long jarg1, TunBuilder jarg1_);
  /**
   * establish returns an int, unlike the boolean results of the other builder calls, and its
   * upcall returns the Java override's int unchanged.
   */
  public final static native int TunBuilder_tun_builder_establishSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_);
  public final static native int TunBuilder_tun_builder_establish(long jarg1, TunBuilder jarg1_);
  public final static native boolean TunBuilder_tun_builder_persistSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_);
  public final static native boolean TunBuilder_tun_builder_persist(long jarg1, TunBuilder jarg1_);
  /**
   * establish_lite and teardown are void, so they give native code no return value to report
   * failure through.
   */
  public final static native void TunBuilder_tun_builder_establish_liteSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_);
  public final static native void TunBuilder_tun_builder_establish_lite(long jarg1, TunBuilder jarg1_);
  public final static native void TunBuilder_tun_builder_teardownSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_, boolean client_destroy);
  public final static native void TunBuilder_tun_builder_teardown(long jarg1, TunBuilder jarg1_, boolean client_destroy);
  /**
   * Returns the address of a native vector of strings as a long. Wrapping it in
   * SWIGTYPE_p_std__vectorT_std__string_t only stores the address; the wrapper neither copies nor
   * frees the vector.
   */
  public final static native long TunBuilder_tun_builder_get_local_networksSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_, boolean ipv6);
  public final static native long TunBuilder_tun_builder_get_local_networks(long jarg1, TunBuilder jarg1_, boolean ipv6);
  public final static native boolean TunBuilder_tun_builder_set_block_ipv6SwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_, boolean v);
  public final static native boolean TunBuilder_tun_builder_set_block_ipv6(long jarg1, TunBuilder jarg1_, boolean v);
  public final static native boolean TunBuilder_tun_builder_set_adapter_domain_suffixSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_, String name);
  public final static native boolean TunBuilder_tun_builder_set_adapter_domain_suffix(long jarg1, TunBuilder jarg1_, String name);
  public final static native boolean TunBuilder_tun_builder_set_layerSwigExplicitTunBuilder(long jarg1, TunBuilder jarg1_, int layer);
  public final static native boolean TunBuilder_tun_builder_set_layer(long jarg1, TunBuilder jarg1_, int layer);
  /**
   * Allocates a native builder and returns its address, which delete_TunBuilder releases.
   */
  public final static native long new_TunBuilder();
  public final static native void delete_TunBuilder(long jarg1);
  /**
   * Native code calls the SwigDirector_ methods when a bound native object's virtual function
   * runs. jself is the Java object bound by director_connect, and each method forwards to its
   * instance method so that Java overrides take effect.
   */
  public final static void SwigDirector_TeldaRexClient_event_callback(TeldaRexClient jself, long arg1) {
    // A new VpnEvent wrapper is built around arg1 on every callback, so a handler never receives
    // the same wrapper object twice, even for the same native address.
    jself.event_callback(new VpnEvent(arg1, false));
  }
  public final static long SwigDirector_TeldaRexClient_get_client_type(TeldaRexClient jself) {
    return jself.get_client_type();
  }
  public final static boolean SwigDirector_TeldaRexClient_log_hook(TeldaRexClient jself, String jarg1) {
    return jself.log_hook(jarg1);
  }
  public final static boolean SwigDirector_TeldaRexClient_socket_protect(TeldaRexClient jself, int jarg1, boolean jarg2) {
    return jself.socket_protect(jarg1, jarg2);
  }
  /**
   * The Java stop runs synchronously on the native thread that made the call and finishes before
   * control returns to native code.
   */
  public final static void SwigDirector_TeldaRexClient_stop(TeldaRexClient jself, String jarg1) {
    jself.stop(jarg1);
  }
  /**
   * The client upcalls include the full tunnel-builder set, reached through jself typed as
   * TeldaRexClient. A null jself throws NullPointerException here before any override runs.
   */
  public final static boolean SwigDirector_TeldaRexClient_tun_builder_add_address(TeldaRexClient jself, String jarg1, int jarg2, String jarg3, boolean jarg4, boolean jarg5) {
    return jself.tun_builder_add_address(jarg1, jarg2, jarg3, jarg4, jarg5);
  }
  public final static boolean SwigDirector_TeldaRexClient_tun_builder_add_dns_server(TeldaRexClient jself, String jarg1, boolean jarg2) {
    return jself.tun_builder_add_dns_server(jarg1, jarg2);
  }
  public final static boolean SwigDirector_TeldaRexClient_tun_builder_add_proxy_bypass(TeldaRexClient jself, String jarg1) {
    return jself.tun_builder_add_proxy_bypass(jarg1);
  }
  public final static boolean SwigDirector_TeldaRexClient_tun_builder_add_route(TeldaRexClient jself, String jarg1, int jarg2, int jarg3, boolean jarg4) {
    return jself.tun_builder_add_route(jarg1, jarg2, jarg3, jarg4);
  }
  public final static boolean SwigDirector_TeldaRexClient_tun_builder_add_search_domain(TeldaRexClient jself, String jarg1) {
    return jself.tun_builder_add_search_domain(jarg1);
  }
  public final static boolean SwigDirector_TeldaRexClient_tun_builder_add_wins_server(TeldaRexClient jself, String jarg1) {
    return jself.tun_builder_add_wins_server(jarg1);
  }
  /**
   * The override's int is returned as is; the Java side reserves and checks no value.
   */
  public final static int SwigDirector_TeldaRexClient_tun_builder_establish(TeldaRexClient jself) {
    return jself.tun_builder_establish();
  }
  public final static void SwigDirector_TeldaRexClient_tun_builder_establish_lite(TeldaRexClient jself) {
    jself.tun_builder_establish_lite();
  }
  public final static boolean SwigDirector_TeldaRexClient_tun_builder_exclude_route(TeldaRexClient jself, String jarg1, int jarg2, int jarg3, boolean jarg4) {
    return jself.tun_builder_exclude_route(jarg1, jarg2, jarg3, jarg4);
  }
  /**
   * The Java override returns a wrapper, and getCPtr turns it into the raw address. An override
   * returning null hands native code address 0, while a wrapper built from address 4096 hands back
   * 4096.
   */
  public final static long SwigDirector_TeldaRexClient_tun_builder_get_local_networks(TeldaRexClient jself, boolean jarg1) {
    return SWIGTYPE_p_std__vectorT_std__string_t.getCPtr(jself.tun_builder_get_local_networks(jarg1));
  }
  public final static boolean SwigDirector_TeldaRexClient_tun_builder_new(TeldaRexClient jself) {
    return jself.tun_builder_new();
  }
  public final static boolean SwigDirector_TeldaRexClient_tun_builder_persist(TeldaRexClient jself) {
    return jself.tun_builder_persist();
  }
  /**
   * jarg1 and jarg2 carry the ipv4 and ipv6 booleans and jarg3 the flags value, in the same order
   * as TunBuilder_tun_builder_reroute_gw takes them.
   */
  public final static boolean SwigDirector_TeldaRexClient_tun_builder_reroute_gw(TeldaRexClient jself, boolean jarg1, boolean jarg2, long jarg3) {
    return jself.tun_builder_reroute_gw(jarg1, jarg2, jarg3);
  }
  public final static boolean SwigDirector_TeldaRexClient_tun_builder_set_adapter_domain_suffix(TeldaRexClient jself, String jarg1) {
    return jself.tun_builder_set_adapter_domain_suffix(jarg1);
  }
  public final static boolean SwigDirector_TeldaRexClient_tun_builder_set_block_ipv6(TeldaRexClient jself, boolean jarg1) {
    return jself.tun_builder_set_block_ipv6(jarg1);
  }
  public final static boolean SwigDirector_TeldaRexClient_tun_builder_set_layer(TeldaRexClient jself, int jarg1) {
    return jself.tun_builder_set_layer(jarg1);
  }
  public final static boolean SwigDirector_TeldaRexClient_tun_builder_set_mtu(TeldaRexClient jself, int jarg1) {
    return jself.tun_builder_set_mtu(jarg1);
  }
  public final static boolean SwigDirector_TeldaRexClient_tun_builder_set_proxy_auto_config_url(TeldaRexClient jself, String jarg1) {
    return jself.tun_builder_set_proxy_auto_config_url(jarg1);
  }
  public final static boolean SwigDirector_TeldaRexClient_tun_builder_set_proxy_http(TeldaRexClient jself, String jarg1, int jarg2) {
    return jself.tun_builder_set_proxy_http(jarg1, jarg2);
  }
  public final static boolean SwigDirector_TeldaRexClient_tun_builder_set_proxy_https(TeldaRexClient jself, String jarg1, int jarg2) {
    return jself.tun_builder_set_proxy_https(jarg1, jarg2);
  }
  public final static boolean SwigDirector_TeldaRexClient_tun_builder_set_remote_address(TeldaRexClient jself, String jarg1, boolean jarg2) {
    return jself.tun_builder_set_remote_address(jarg1, jarg2);
  }
  public final static boolean SwigDirector_TeldaRexClient_tun_builder_set_route_metric_default(TeldaRexClient jself, int jarg1) {
    return jself.tun_builder_set_route_metric_default(jarg1);
  }
  public final static boolean SwigDirector_TeldaRexClient_tun_builder_set_session_name(TeldaRexClient jself, String jarg1) {
    return jself.tun_builder_set_session_name(jarg1);
  }
  /**
   * jarg1 carries client_destroy. The upcall is void, so native code gets no result from the Java
   * override.
   */
  public final static void SwigDirector_TeldaRexClient_tun_builder_teardown(TeldaRexClient jself, boolean jarg1) {
    jself.tun_builder_teardown(jarg1);
  }
  /**
   * Passes one configuration line to the override and returns its boolean to native code.
   */
  public final static boolean SwigDirector_TeldaRexClient_tun_config(TeldaRexClient jself, String jarg1) {
    return jself.tun_config(jarg1);
  }
  /**
   * These TunBuilder upcalls mirror the TeldaRexClient ones for objects that are plain TunBuilder
   * directors.
   */
  public final static boolean SwigDirector_TunBuilder_tun_builder_add_address(TunBuilder jself, String jarg1, int jarg2, String jarg3, boolean jarg4, boolean jarg5) {
    return jself.tun_builder_add_address(jarg1, jarg2, jarg3, jarg4, jarg5);
  }
  public final static boolean SwigDirector_TunBuilder_tun_builder_add_dns_server(TunBuilder jself, String jarg1, boolean jarg2) {
    return jself.tun_builder_add_dns_server(jarg1, jarg2);
  }
  public final static boolean SwigDirector_TunBuilder_tun_builder_add_proxy_bypass(TunBuilder jself, String jarg1) {
    return jself.tun_builder_add_proxy_bypass(jarg1);
  }
  public final static boolean SwigDirector_TunBuilder_tun_builder_add_route(TunBuilder jself, String jarg1, int jarg2, int jarg3, boolean jarg4) {
    return jself.tun_builder_add_route(jarg1, jarg2, jarg3, jarg4);
  }
  public final static boolean SwigDirector_TunBuilder_tun_builder_add_search_domain(TunBuilder jself, String jarg1) {
    return jself.tun_builder_add_search_domain(jarg1);
  }
  public final static boolean SwigDirector_TunBuilder_tun_builder_add_wins_server(TunBuilder jself, String jarg1) {
    return jself.tun_builder_add_wins_server(jarg1);
  }
  public final static int SwigDirector_TunBuilder_tun_builder_establish(TunBuilder jself) {
    return jself.tun_builder_establish();
  }
  public final static void SwigDirector_TunBuilder_tun_builder_establish_lite(TunBuilder jself) {
    jself.tun_builder_establish_lite();
  }
  public final static boolean SwigDirector_TunBuilder_tun_builder_exclude_route(TunBuilder jself, String jarg1, int jarg2, int jarg3, boolean jarg4) {
    return jself.tun_builder_exclude_route(jarg1, jarg2, jarg3, jarg4);
  }
  /**
   * Uses the same null-to-0 mapping as the client upcall: a null list becomes address 0, and
   * otherwise the wrapper's stored address is passed on without copying the vector.
   */
  public final static long SwigDirector_TunBuilder_tun_builder_get_local_networks(TunBuilder jself, boolean jarg1) {
    return SWIGTYPE_p_std__vectorT_std__string_t.getCPtr(jself.tun_builder_get_local_networks(jarg1));
  }
  public final static boolean SwigDirector_TunBuilder_tun_builder_new(TunBuilder jself) {
    return jself.tun_builder_new();
  }
  public final static boolean SwigDirector_TunBuilder_tun_builder_persist(TunBuilder jself) {
    return jself.tun_builder_persist();
  }
  public final static boolean SwigDirector_TunBuilder_tun_builder_reroute_gw(TunBuilder jself, boolean jarg1, boolean jarg2, long jarg3) {
    return jself.tun_builder_reroute_gw(jarg1, jarg2, jarg3);
  }
  public final static boolean SwigDirector_TunBuilder_tun_builder_set_adapter_domain_suffix(TunBuilder jself, String jarg1) {
    return jself.tun_builder_set_adapter_domain_suffix(jarg1);
  }
  public final static boolean SwigDirector_TunBuilder_tun_builder_set_block_ipv6(TunBuilder jself, boolean jarg1) {
    return jself.tun_builder_set_block_ipv6(jarg1);
  }
  public final static boolean SwigDirector_TunBuilder_tun_builder_set_layer(TunBuilder jself, int jarg1) {
    return jself.tun_builder_set_layer(jarg1);
  }
  public final static boolean SwigDirector_TunBuilder_tun_builder_set_mtu(TunBuilder jself, int jarg1) {
    return jself.tun_builder_set_mtu(jarg1);
  }
  public final static boolean SwigDirector_TunBuilder_tun_builder_set_proxy_auto_config_url(TunBuilder jself, String jarg1) {
    return jself.tun_builder_set_proxy_auto_config_url(jarg1);
  }
  public final static boolean SwigDirector_TunBuilder_tun_builder_set_proxy_http(TunBuilder jself, String jarg1, int jarg2) {
    return jself.tun_builder_set_proxy_http(jarg1, jarg2);
  }
  public final static boolean SwigDirector_TunBuilder_tun_builder_set_proxy_https(TunBuilder jself, String jarg1, int jarg2) {
    return jself.tun_builder_set_proxy_https(jarg1, jarg2);
  }
  public final static boolean SwigDirector_TunBuilder_tun_builder_set_remote_address(TunBuilder jself, String jarg1, boolean jarg2) {
    return jself.tun_builder_set_remote_address(jarg1, jarg2);
  }
  public final static boolean SwigDirector_TunBuilder_tun_builder_set_route_metric_default(TunBuilder jself, int jarg1) {
    return jself.tun_builder_set_route_metric_default(jarg1);
  }
  public final static boolean SwigDirector_TunBuilder_tun_builder_set_session_name(TunBuilder jself, String jarg1) {
    return jself.tun_builder_set_session_name(jarg1);
  }
  public final static void SwigDirector_TunBuilder_tun_builder_teardown(TunBuilder jself, boolean jarg1) {
    jself.tun_builder_teardown(jarg1);
  }
  /**
   * Native initialisation hook, called once from the static block below.
   */
  private final static native void swig_module_init();
  static {
    swig_module_init();
  }
}
