/*
 * Holds a native vector-of-strings address as a bare long, with no ownership or release, and
 * getCPtr maps a null wrapper to address 0.
 */
package net.teldarex.vpn;

public class SWIGTYPE_p_std__vectorT_std__string_t {
  private transient long swigCPtr;

  public SWIGTYPE_p_std__vectorT_std__string_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  public SWIGTYPE_p_std__vectorT_std__string_t() {
    swigCPtr = 0;
  }

  public static long getCPtr(SWIGTYPE_p_std__vectorT_std__string_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
