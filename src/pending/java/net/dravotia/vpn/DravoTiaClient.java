/*
 * Wraps a native client object whose address is kept in a long and passed, with this proxy, to a
 * DravotiaCliJNI call by each method. The no-argument constructor creates the native object, owned
 * by Java, and connects it back to this instance. The native memory is freed by delete, or by
 * finalize on collection, only while this proxy owns it. The ownership methods change that flag
 * and tell the native side.
 */
package net.dravotia.vpn;

public class DravoTiaClient extends TunBuilder {
  /**
   * Zero means no native object, as after delete; transient keeps the address out of
   * serialization.
   */
  private transient long swigCPtr;

  public DravoTiaClient(long cPtr, boolean cMemoryOwn) {
    // The base class gets the same native object converted to its own type by the upcast call.
    super(DravotiaCliJNI.DravoTiaClient_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(DravoTiaClient obj) {
    // A null proxy gives 0, which the native side takes as a null pointer.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  @Override
  public void finalize() {
    delete();
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      // The flag is cleared before freeing, so a second call cannot free the object twice; the
      // address is zeroed whether or not it was owned.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DravotiaCliJNI.delete_DravoTiaClient(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void destroy() {
    DravotiaCliJNI.DravoTiaClient_destroy(swigCPtr, this);
  }

  public void event_callback(VpnEvent ev) {
    DravotiaCliJNI.DravoTiaClient_event_callback(swigCPtr, this, VpnEvent.getCPtr(ev), ev);
  }

  public long get_client_type() {
    return DravotiaCliJNI.DravoTiaClient_get_client_type(swigCPtr, this);
  }

  public VpnConnectionInfo get_connect_info() {
    // The wrapper is built as owner, so Java frees the returned native object.
    return new VpnConnectionInfo(DravotiaCliJNI.DravoTiaClient_get_connect_info(swigCPtr, this), true);
  }

  public void initial() {
    DravotiaCliJNI.DravoTiaClient_initial(swigCPtr, this);
  }

  public boolean log_hook(String msg) {
    return DravotiaCliJNI.DravoTiaClient_log_hook(swigCPtr, this, msg);
  }

  public void pause() {
    DravotiaCliJNI.DravoTiaClient_pause(swigCPtr, this);
  }

  public void resume() {
    DravotiaCliJNI.DravoTiaClient_resume(swigCPtr, this);
  }

  public boolean socket_protect(int value0, boolean value1) {
    return DravotiaCliJNI.DravoTiaClient_socket_protect(swigCPtr, this, value0, value1);
  }

  public boolean start(String con_json) {
    return DravotiaCliJNI.DravoTiaClient_start(swigCPtr, this, con_json);
  }

  public boolean startDivert(String conJson) {
    return DravotiaCliJNI.DravoTiaClient_startDivert(swigCPtr, this, conJson);
  }

  public void stop() {
    // A subclass calls the explicit variant, which runs the native base version rather than
    // dispatching back into a Java override.
    if (getClass() == DravoTiaClient.class) DravotiaCliJNI.DravoTiaClient_stop(swigCPtr, this); else DravotiaCliJNI.DravoTiaClient_stopSwigExplicitDravoTiaClient(swigCPtr, this);
  }

  public boolean tun_config(String value0) {
    return DravotiaCliJNI.DravoTiaClient_tun_config(swigCPtr, this, value0);
  }

  public DravoTiaClient() {
    this(DravotiaCliJNI.new_DravoTiaClient(), true);
    // Links the native object to this instance so native calls can reach methods overridden in
    // Java.
    DravotiaCliJNI.DravoTiaClient_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  @Override
  public void swigDirectorDisconnect() {
    // Ownership is dropped first, so delete only clears the address and frees nothing.
    swigCMemOwn = false;
    delete();
  }

  @Override
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    DravotiaCliJNI.DravoTiaClient_change_ownership(this, swigCPtr, false);
  }

  @Override
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    DravotiaCliJNI.DravoTiaClient_change_ownership(this, swigCPtr, true);
  }

}
