/*
 * Declares the native entry points that QyLormeVoClient and ToolEvent forward to; each takes the
 * native pointer and the Java wrapper. The three static SwigDirector methods run the other way:
 * native code calls them to dispatch event_callback, log_hook and socket_protect to the Java
 * object, so overrides in a subclass are reached. The static initializer runs swig_module_init
 * when the class loads. The native library must already be loaded by then, or that call fails with
 * UnsatisfiedLinkError.
 */
package net.lormeVo.vpn;

public class QyLormeVoCliJNI {
  public final static native void QyLormeVoClient_initial(long jarg1, QyLormeVoClient jarg1_);
  public final static native void QyLormeVoClient_stop(long jarg1, QyLormeVoClient jarg1_);
  public final static native boolean QyLormeVoClient_start(long jarg1, QyLormeVoClient jarg1_, String jarg2, String jarg3, String jarg4);
  public final static native String QyLormeVoClient_getPingResult(long jarg1, QyLormeVoClient jarg1_);
  public final static native void QyLormeVoClient_destroy(long jarg1, QyLormeVoClient jarg1_);
  public final static native long new_QyLormeVoClient();
  public final static native void delete_QyLormeVoClient(long jarg1);
  public final static native void QyLormeVoClient_event_callback(long jarg1, QyLormeVoClient jarg1_, long jarg2, ToolEvent jarg2_);
  public final static native boolean QyLormeVoClient_log_hook(long jarg1, QyLormeVoClient jarg1_, String jarg2);
  public final static native boolean QyLormeVoClient_socket_protect(long jarg1, QyLormeVoClient jarg1_, int jarg2, boolean jarg3);
  public final static native void QyLormeVoClient_director_connect(QyLormeVoClient obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void QyLormeVoClient_change_ownership(QyLormeVoClient obj, long cptr, boolean take_or_release);
  public final static native void ToolEvent_setErrorCode(long jarg1, ToolEvent jarg1_, long jarg2);
  public final static native long ToolEvent_getErrorCode(long jarg1, ToolEvent jarg1_);
  public final static native void ToolEvent_setEvent(long jarg1, ToolEvent jarg1_, String jarg2);
  public final static native String ToolEvent_getEvent(long jarg1, ToolEvent jarg1_);
  public final static native void ToolEvent_setMessage(long jarg1, ToolEvent jarg1_, String jarg2);
  public final static native String ToolEvent_getMessage(long jarg1, ToolEvent jarg1_);
  public final static native long new_ToolEvent();
  public final static native void delete_ToolEvent(long jarg1);
  /**
   * Called by QyLormeVoClient.log_hook when the object is a subclass, so the native base behaviour
   * runs without dispatching back to the Java override.
   */
  public final static native boolean QyLormeVoClient_log_hookSwigExplicitQyLormeVoClient(long jarg1, QyLormeVoClient jarg1_, String jarg2);

  public static void SwigDirector_QyLormeVoClient_event_callback(QyLormeVoClient self, long jarg1) {
    // The event is wrapped with cMemoryOwn false, so the wrapper's delete and finalize never free
    // the native event passed in.
    self.event_callback(new ToolEvent(jarg1, false));
  }

  public static boolean SwigDirector_QyLormeVoClient_log_hook(QyLormeVoClient self, String jarg1) {
    return self.log_hook(jarg1);
  }

  public static boolean SwigDirector_QyLormeVoClient_socket_protect(QyLormeVoClient self, int jarg1, boolean jarg2) {
    return self.socket_protect(jarg1, jarg2);
  }

  private final static native void swig_module_init();
  static {
    swig_module_init();
  }
}
