/*
 * Java handle for a native event record with an error code, an event name and a message. Each
 * getter and setter forwards to QyLormeVoCliJNI with the stored pointer. The no-arg constructor
 * allocates a native record and owns it, and delete or finalize frees it at most once. Wrappers
 * built with cMemoryOwn false, as for callbacks, only drop the pointer.
 */
package net.lormeVo.vpn;

public class ToolEvent {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ToolEvent(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ToolEvent obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        QyLormeVoCliJNI.delete_ToolEvent(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setErrorCode(long value) {
    QyLormeVoCliJNI.ToolEvent_setErrorCode(swigCPtr, this, value);
  }

  public long getErrorCode() {
    return QyLormeVoCliJNI.ToolEvent_getErrorCode(swigCPtr, this);
  }

  public void setEvent(String value) {
    QyLormeVoCliJNI.ToolEvent_setEvent(swigCPtr, this, value);
  }

  public String getEvent() {
    return QyLormeVoCliJNI.ToolEvent_getEvent(swigCPtr, this);
  }

  public void setMessage(String value) {
    QyLormeVoCliJNI.ToolEvent_setMessage(swigCPtr, this, value);
  }

  public String getMessage() {
    return QyLormeVoCliJNI.ToolEvent_getMessage(swigCPtr, this);
  }

  public ToolEvent() {
    this(QyLormeVoCliJNI.new_ToolEvent(), true);
  }

  @Override
  public void finalize() {
    delete();
  }

}
