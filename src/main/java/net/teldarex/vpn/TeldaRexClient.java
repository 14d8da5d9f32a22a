/*
 * Wraps a native client object behind a JNI handle: each instance method except delete and the
 * ownership hooks forwards swigCPtr and this to a matching TeldarexCliJNI function. The handle is
 * stored by the constructor and cleared by delete, which frees native memory only while
 * swigCMemOwn is set. The no-argument constructor creates the native object and then registers
 * this Java instance with it through a connect call.
 */
package net.teldarex.vpn;

public class TeldaRexClient extends TunBuilder {
  /**
   * Native address of this object; it becomes 0 after delete, and getCPtr returns 0 for a null
   * object.
   */
  private transient long swigCPtr;

  public TeldaRexClient(long cPtr, boolean cMemoryOwn) {
    // The base class receives the address from the upcast call, while this class keeps the address
    // as passed.
    super(TeldarexCliJNI.TeldaRexClient_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(TeldaRexClient obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public void finalize() {
    delete();
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the native delete, so a later call such as finalize after an
        // explicit delete frees nothing twice.
        swigCMemOwn = false;
        TeldarexCliJNI.delete_TeldaRexClient(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void destroy(String title) {
    TeldarexCliJNI.TeldaRexClient_destroy(swigCPtr, this, title);
  }

  public void event_callback(VpnEvent event) {
    TeldarexCliJNI.TeldaRexClient_event_callback(swigCPtr, this, VpnEvent.getCPtr(event), event);
  }

  public long get_client_type() {
    return TeldarexCliJNI.TeldaRexClient_get_client_type(swigCPtr, this);
  }

  public VpnConnectionInfo get_connect_info(String title) {
    // The wrapper around the native result is constructed with ownership set to true.
    return new VpnConnectionInfo(TeldarexCliJNI.TeldaRexClient_get_connect_info(swigCPtr, this, title), true);
  }

  public void initial(String params) {
    TeldarexCliJNI.TeldaRexClient_initial(swigCPtr, this, params);
  }

  public boolean log_hook(String log) {
    return TeldarexCliJNI.TeldaRexClient_log_hook(swigCPtr, this, log);
  }

  public void pause(String reason) {
    TeldarexCliJNI.TeldaRexClient_pause(swigCPtr, this, reason);
  }

  public void resume(String title, String info) {
    TeldarexCliJNI.TeldaRexClient_resume(swigCPtr, this, title, info);
  }

  public void setConfigProcessing(String OvpnClientType, String rawConfig) {
    TeldarexCliJNI.TeldaRexClient_setConfigProcessing(swigCPtr, this, OvpnClientType, rawConfig);
  }

  public boolean socket_protect(int socket, boolean ipv6) {
    return TeldarexCliJNI.TeldaRexClient_socket_protect(swigCPtr, this, socket, ipv6);
  }

  public boolean start(String teldarexConfig, String OvpnClientType) {
    return TeldarexCliJNI.TeldaRexClient_start(swigCPtr, this, teldarexConfig, OvpnClientType);
  }

  public boolean startDivert(String sdnConfig, String OvpnClientType) {
    return TeldarexCliJNI.TeldaRexClient_startDivert(swigCPtr, this, sdnConfig, OvpnClientType);
  }

  public void stop(String reason) {
      // An instance whose class is exactly TeldaRexClient uses the plain stop entry; any subclass
      // uses the separate explicit entry.
      if (getClass() == TeldaRexClient.class) 
          TeldarexCliJNI.TeldaRexClient_stop(swigCPtr, this, reason);
      else 
          TeldarexCliJNI.TeldaRexClient_stopSwigExplicitTeldaRexClient(swigCPtr, this, reason);
  }

    @Override
    public void swigDirectorDisconnect() {
        // Dropping ownership first makes delete clear the handle without freeing native memory.
        swigCMemOwn = false;
        delete();
    }

    @Override
    public void swigReleaseOwnership() {
        swigCMemOwn = false;
        // The Java flag and the native side are updated together; swigTakeOwnership does the
        // reverse.
        TeldarexCliJNI.TeldaRexClient_change_ownership(this, swigCPtr, false);
    }

    @Override
    public void swigTakeOwnership() {
        swigCMemOwn = true;
        TeldarexCliJNI.TeldaRexClient_change_ownership(this, swigCPtr, true);
    }

    public boolean tun_config(String cfg) {
      return TeldarexCliJNI.TeldaRexClient_tun_config(swigCPtr, this, cfg);
    }

  public TeldaRexClient() {
    this(TeldarexCliJNI.new_TeldaRexClient(), true);
    // Runs only after this(...) has stored the handle, passing the current ownership flag.
    TeldarexCliJNI.TeldaRexClient_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
