/*
 * Wraps a handle (swigCPtr) to an object held on the TeldarexCliJNI side and exposes the
 * tun_builder_* operations, each of which passes the handle plus this Java object to a
 * TeldarexCliJNI static method and returns its result unchanged. The no-argument constructor
 * creates the handle and then registers this instance through TunBuilder_director_connect, so a
 * subclass can override the tun_builder_* methods. The (long, boolean) constructor only wraps an
 * existing handle. Ownership is tracked by swigCMemOwn: only an owning wrapper calls
 * delete_TunBuilder, and delete, finalize and swigDirectorDisconnect all go through the same
 * release that does nothing once repeated.
 */
package net.teldarex.vpn;

public class TunBuilder {
  /**
   * First argument of every TeldarexCliJNI call. 0 means no handle or already released, and after
   * delete every method keeps passing 0.
   */
  private transient long swigCPtr;
  /**
   * True while this wrapper is responsible for freeing the handle. It is flipped by delete,
   * swigDirectorDisconnect, swigReleaseOwnership and swigTakeOwnership.
   */
  protected transient boolean swigCMemOwn;

  /**
   * Wraps an existing handle without the director_connect call that the no-argument constructor
   * makes. cMemoryOwn decides whether delete will free it.
   */
  public TunBuilder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for null so an absent wrapper can be passed straight through. It does not check
   * whether the handle was already released.
   */
  public static long getCPtr(TunBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Synchronized so concurrent or repeated calls free the handle at most once. Ownership is
   * cleared before delete_TunBuilder runs, and the handle is zeroed either way, so a second call
   * sees 0 and does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TeldarexCliJNI.delete_TunBuilder(swigCPtr);
      }
       // Also zeroed for a non-owning wrapper, which drops the reference without freeing it.
       swigCPtr = 0;
    }
  }

  /**
   * Fallback for wrappers never deleted explicitly. It frees the handle only if swigCMemOwn is
   * still true.
   */
  @SuppressWarnings("deprecation")
  public void finalize() {
    delete();
  }

  /**
   * Clears ownership first, so the following delete only zeroes the handle and never calls
   * delete_TunBuilder.
   */
  public void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Reports false to TunBuilder_change_ownership with this object. The handle stays set, so the
   * wrapper remains usable, but delete and finalize will no longer free it.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    TeldarexCliJNI.TunBuilder_change_ownership(this, swigCPtr, false);
  }

  /**
   * After this, delete and finalize free the handle again.
   */
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    TeldarexCliJNI.TunBuilder_change_ownership(this, swigCPtr, true);
  }

  public boolean tun_builder_add_address(String address, int prefix_length, String gateway, boolean ipv6, boolean net30) {
    // Exact TunBuilder instances use the plain entry point, while subclass instances use the
    // SwigExplicitTunBuilder entry, which targets the base implementation directly. This means a
    // subclass override that calls super does not get dispatched back to itself. Every
    // tun_builder_* method below uses the same test.
    return (getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_add_address(swigCPtr, this, address, prefix_length, gateway, ipv6, net30) : TeldarexCliJNI.TunBuilder_tun_builder_add_addressSwigExplicitTunBuilder(swigCPtr, this, address, prefix_length, gateway, ipv6, net30);
  }

  public boolean tun_builder_add_dns_server(String address, boolean ipv6) {
    return (getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_add_dns_server(swigCPtr, this, address, ipv6) : TeldarexCliJNI.TunBuilder_tun_builder_add_dns_serverSwigExplicitTunBuilder(swigCPtr, this, address, ipv6);
  }

  public boolean tun_builder_add_proxy_bypass(String bypass_host) {
    return (getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_add_proxy_bypass(swigCPtr, this, bypass_host) : TeldarexCliJNI.TunBuilder_tun_builder_add_proxy_bypassSwigExplicitTunBuilder(swigCPtr, this, bypass_host);
  }

  public boolean tun_builder_add_route(String address, int prefix_length, int metric, boolean ipv6) {
    return (getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_add_route(swigCPtr, this, address, prefix_length, metric, ipv6) : TeldarexCliJNI.TunBuilder_tun_builder_add_routeSwigExplicitTunBuilder(swigCPtr, this, address, prefix_length, metric, ipv6);
  }

  public boolean tun_builder_add_search_domain(String domain) {
    return (getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_add_search_domain(swigCPtr, this, domain) : TeldarexCliJNI.TunBuilder_tun_builder_add_search_domainSwigExplicitTunBuilder(swigCPtr, this, domain);
  }

  public boolean tun_builder_add_wins_server(String address) {
    return (getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_add_wins_server(swigCPtr, this, address) : TeldarexCliJNI.TunBuilder_tun_builder_add_wins_serverSwigExplicitTunBuilder(swigCPtr, this, address);
  }

  /**
   * Unlike most operations here, passes back an int from the TeldarexCliJNI call unchanged.
   */
  public int tun_builder_establish() {
    return (getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_establish(swigCPtr, this) : TeldarexCliJNI.TunBuilder_tun_builder_establishSwigExplicitTunBuilder(swigCPtr, this);
  }

  /**
   * Same dispatch as the others, written as if/else because there is no value to return.
   */
  public void tun_builder_establish_lite() {
    if (getClass() == TunBuilder.class) TeldarexCliJNI.TunBuilder_tun_builder_establish_lite(swigCPtr, this); else TeldarexCliJNI.TunBuilder_tun_builder_establish_liteSwigExplicitTunBuilder(swigCPtr, this);
  }

  public boolean tun_builder_exclude_route(String address, int prefix_length, int metric, boolean ipv6) {
    return (getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_exclude_route(swigCPtr, this, address, prefix_length, metric, ipv6) : TeldarexCliJNI.TunBuilder_tun_builder_exclude_routeSwigExplicitTunBuilder(swigCPtr, this, address, prefix_length, metric, ipv6);
  }

  public SWIGTYPE_p_std__vectorT_std__string_t tun_builder_get_local_networks(boolean ipv6) {
    // Builds a new wrapper around the returned handle on each call. It passes true as the second
    // argument, the same flag this file's constructors store as ownership.
    return new SWIGTYPE_p_std__vectorT_std__string_t((getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_get_local_networks(swigCPtr, this, ipv6) : TeldarexCliJNI.TunBuilder_tun_builder_get_local_networksSwigExplicitTunBuilder(swigCPtr, this, ipv6), true);
  }

  public boolean tun_builder_new() {
    return (getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_new(swigCPtr, this) : TeldarexCliJNI.TunBuilder_tun_builder_newSwigExplicitTunBuilder(swigCPtr, this);
  }

  public boolean tun_builder_persist() {
    return (getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_persist(swigCPtr, this) : TeldarexCliJNI.TunBuilder_tun_builder_persistSwigExplicitTunBuilder(swigCPtr, this);
  }

  public boolean tun_builder_reroute_gw(boolean ipv4, boolean ipv6, long flags) {
    return (getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_reroute_gw(swigCPtr, this, ipv4, ipv6, flags) : TeldarexCliJNI.TunBuilder_tun_builder_reroute_gwSwigExplicitTunBuilder(swigCPtr, this, ipv4, ipv6, flags);
  }

  public boolean tun_builder_set_adapter_domain_suffix(String name) {
    return (getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_set_adapter_domain_suffix(swigCPtr, this, name) : TeldarexCliJNI.TunBuilder_tun_builder_set_adapter_domain_suffixSwigExplicitTunBuilder(swigCPtr, this, name);
  }

  public boolean tun_builder_set_block_ipv6(boolean block) {
    return (getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_set_block_ipv6(swigCPtr, this, block) : TeldarexCliJNI.TunBuilder_tun_builder_set_block_ipv6SwigExplicitTunBuilder(swigCPtr, this, block);
  }

  public boolean tun_builder_set_layer(int layer) {
    return (getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_set_layer(swigCPtr, this, layer) : TeldarexCliJNI.TunBuilder_tun_builder_set_layerSwigExplicitTunBuilder(swigCPtr, this, layer);
  }

  public boolean tun_builder_set_mtu(int mtu) {
    return (getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_set_mtu(swigCPtr, this, mtu) : TeldarexCliJNI.TunBuilder_tun_builder_set_mtuSwigExplicitTunBuilder(swigCPtr, this, mtu);
  }

  public boolean tun_builder_set_proxy_auto_config_url(String url) {
    return (getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_set_proxy_auto_config_url(swigCPtr, this, url) : TeldarexCliJNI.TunBuilder_tun_builder_set_proxy_auto_config_urlSwigExplicitTunBuilder(swigCPtr, this, url);
  }

  public boolean tun_builder_set_proxy_http(String host, int port) {
    return (getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_set_proxy_http(swigCPtr, this, host, port) : TeldarexCliJNI.TunBuilder_tun_builder_set_proxy_httpSwigExplicitTunBuilder(swigCPtr, this, host, port);
  }

  public boolean tun_builder_set_proxy_https(String host, int port) {
    return (getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_set_proxy_https(swigCPtr, this, host, port) : TeldarexCliJNI.TunBuilder_tun_builder_set_proxy_httpsSwigExplicitTunBuilder(swigCPtr, this, host, port);
  }

  public boolean tun_builder_set_remote_address(String address, boolean ipv6) {
    return (getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_set_remote_address(swigCPtr, this, address, ipv6) : TeldarexCliJNI.TunBuilder_tun_builder_set_remote_addressSwigExplicitTunBuilder(swigCPtr, this, address, ipv6);
  }

  public boolean tun_builder_set_route_metric_default(int metric) {
    return (getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_set_route_metric_default(swigCPtr, this, metric) : TeldarexCliJNI.TunBuilder_tun_builder_set_route_metric_defaultSwigExplicitTunBuilder(swigCPtr, this, metric);
  }

  public boolean tun_builder_set_session_name(String name) {
    return (getClass() == TunBuilder.class) ? TeldarexCliJNI.TunBuilder_tun_builder_set_session_name(swigCPtr, this, name) : TeldarexCliJNI.TunBuilder_tun_builder_set_session_nameSwigExplicitTunBuilder(swigCPtr, this, name);
  }

  public void tun_builder_teardown(boolean disconnect) {
    if (getClass() == TunBuilder.class) TeldarexCliJNI.TunBuilder_tun_builder_teardown(swigCPtr, this, disconnect); else TeldarexCliJNI.TunBuilder_tun_builder_teardownSwigExplicitTunBuilder(swigCPtr, this, disconnect);
  }

  /**
   * this(...) must run first so swigCPtr holds the freshly created, owned handle. Only then can
   * director_connect register this instance with it so calls from the TeldarexCliJNI side reach
   * any Java overrides.
   */
  public TunBuilder() {
    this(TeldarexCliJNI.new_TunBuilder(), true);
    TeldarexCliJNI.TunBuilder_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
