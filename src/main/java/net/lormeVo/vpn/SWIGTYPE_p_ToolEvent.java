/*
 * Opaque holder of a raw ToolEvent pointer that never frees it; the constructor flag is ignored.
 */
package net.lormeVo.vpn;

public class SWIGTYPE_p_ToolEvent {
  private transient long swigCPtr;

  public SWIGTYPE_p_ToolEvent(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  public SWIGTYPE_p_ToolEvent() {
    swigCPtr = 0;
  }

  public static long getCPtr(SWIGTYPE_p_ToolEvent obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
