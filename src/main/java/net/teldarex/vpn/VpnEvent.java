/*
 * Mutable holder around an event handle: each getter and setter passes swigCPtr and this object to
 * a matching TeldarexCliJNI method, so values live on that side rather than in Java fields.
 * Lifecycle matches VpnConnectionInfo: delete and finalize free the handle only while swigCMemOwn
 * is true, and then zero it so later calls do nothing.
 */
package net.teldarex.vpn;

public class VpnEvent {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public VpnEvent(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VpnEvent obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TeldarexCliJNI.delete_VpnEvent(swigCPtr);
      }
       swigCPtr = 0;
    }
  }

  @SuppressWarnings("deprecation")
  public void finalize() {
    delete();
  }

  /**
   * Error code and event are carried as long values, written by setErrorCode and setEvent below.
   */
  public long getErrorCode() {
    return TeldarexCliJNI.VpnEvent_getErrorCode(swigCPtr, this);
  }

  public long getEvent() {
    return TeldarexCliJNI.VpnEvent_getEvent(swigCPtr, this);
  }

  public String getEventName() {
    return TeldarexCliJNI.VpnEvent_getEventName(swigCPtr, this);
  }

  public String getMessage() {
    return TeldarexCliJNI.VpnEvent_getMessage(swigCPtr, this);
  }

  public long getMode() {
    return TeldarexCliJNI.VpnEvent_getMode(swigCPtr, this);
  }

  public String getServerIp() {
    return TeldarexCliJNI.VpnEvent_getServerIp(swigCPtr, this);
  }

  public void setErrorCode(long errorCode) {
    TeldarexCliJNI.VpnEvent_setErrorCode(swigCPtr, this, errorCode);
  }

  public void setEvent(long event) {
    TeldarexCliJNI.VpnEvent_setEvent(swigCPtr, this, event);
  }

  public void setEventName(String eventName) {
    TeldarexCliJNI.VpnEvent_setEventName(swigCPtr, this, eventName);
  }

  public void setMessage(String message) {
    TeldarexCliJNI.VpnEvent_setMessage(swigCPtr, this, message);
  }

  /**
   * The setter paired with getMode is named setModel and forwards to VpnEvent_setModel.
   */
  public void setModel(long mode) {
    TeldarexCliJNI.VpnEvent_setModel(swigCPtr, this, mode);
  }

  public VpnEvent() {
    this(TeldarexCliJNI.new_VpnEvent(), true);
  }

}
