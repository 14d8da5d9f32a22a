/*
 * Java handle for a native client object. swigCPtr holds the pointer, and swigCMemOwn says whether
 * this wrapper frees it. Each public method forwards to QyLormeVoCliJNI with the pointer and this.
 * The no-arg constructor creates the native object and registers this wrapper, so subclasses
 * overriding event_callback, log_hook or socket_protect receive native calls. delete, also run
 * from finalize, frees the native object at most once.
 */
package net.lormeVo.vpn;

public class QyLormeVoClient {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public QyLormeVoClient(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(QyLormeVoClient obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    // The pointer is zeroed even when it is not owned, so later calls to delete do nothing and
    // later forwarded calls pass 0.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        QyLormeVoCliJNI.delete_QyLormeVoClient(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public QyLormeVoClient() {
    this(QyLormeVoCliJNI.new_QyLormeVoClient(), true);
    // Must follow this(...), because it passes the pointer and ownership flag that the call just
    // stored.
    QyLormeVoCliJNI.QyLormeVoClient_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void initial() {
    QyLormeVoCliJNI.QyLormeVoClient_initial(swigCPtr, this);
  }

  public void stop() {
    QyLormeVoCliJNI.QyLormeVoClient_stop(swigCPtr, this);
  }

  public boolean start(String host, String appid, String payload) {
    return QyLormeVoCliJNI.QyLormeVoClient_start(swigCPtr, this, host, appid, payload);
  }

  public String getPingResult() {
    return QyLormeVoCliJNI.QyLormeVoClient_getPingResult(swigCPtr, this);
  }

  public void destroy() {
    QyLormeVoCliJNI.QyLormeVoClient_destroy(swigCPtr, this);
  }

  public void event_callback(ToolEvent arg0) {
    QyLormeVoCliJNI.QyLormeVoClient_event_callback(swigCPtr, this, ToolEvent.getCPtr(arg0), arg0);
  }

  public boolean log_hook(String msg) {
    // Picks the native entry point by exact class: the base class uses the plain call, and any
    // subclass uses the explicit variant.
    return (getClass() == QyLormeVoClient.class) ? QyLormeVoCliJNI.QyLormeVoClient_log_hook(swigCPtr, this, msg) : QyLormeVoCliJNI.QyLormeVoClient_log_hookSwigExplicitQyLormeVoClient(swigCPtr, this, msg);
  }

  public boolean socket_protect(int fd, boolean is_tcp) {
    return QyLormeVoCliJNI.QyLormeVoClient_socket_protect(swigCPtr, this, fd, is_tcp);
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    QyLormeVoCliJNI.QyLormeVoClient_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    QyLormeVoCliJNI.QyLormeVoClient_change_ownership(this, swigCPtr, true);
  }

  public void swigDirectorDisconnect() {
    // Ownership is cleared first, so delete only drops the pointer and does not free the native
    // object.
    swigCMemOwn = false;
    delete();
  }

  @Override
  public void finalize() {
    delete();
  }

}
