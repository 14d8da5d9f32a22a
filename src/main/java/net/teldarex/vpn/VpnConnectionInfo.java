/*
 * Read-only view over a connection-info handle: each getter passes swigCPtr and this object to a
 * matching TeldarexCliJNI method and returns its value unchanged. The no-argument constructor
 * allocates an owned handle, and the (long, boolean) constructor wraps an existing one. delete and
 * finalize free it only while swigCMemOwn is true, then zero the handle so repeated calls do
 * nothing.
 */
package net.teldarex.vpn;

public class VpnConnectionInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public VpnConnectionInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VpnConnectionInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TeldarexCliJNI.delete_VpnConnectionInfo(swigCPtr);
      }
       swigCPtr = 0;
    }
  }

  @SuppressWarnings("deprecation")
  public void finalize() {
    delete();
  }

  /**
   * Returned as a long, unlike the String getters. No range is checked on the Java side.
   */
  public long getMode() {
    return TeldarexCliJNI.VpnConnectionInfo_getMode(swigCPtr, this);
  }

  public String getNasIpAddress() {
    return TeldarexCliJNI.VpnConnectionInfo_getNasIpAddress(swigCPtr, this);
  }

  public String getVpnGw4Address() {
    return TeldarexCliJNI.VpnConnectionInfo_getVpnGw4Address(swigCPtr, this);
  }

  public String getVpnGw6Address() {
    return TeldarexCliJNI.VpnConnectionInfo_getVpnGw6Address(swigCPtr, this);
  }

  public String getVpnInterfaceGuid() {
    return TeldarexCliJNI.VpnConnectionInfo_getVpnInterfaceGuid(swigCPtr, this);
  }

  public String getVpnInterfaceId() {
    return TeldarexCliJNI.VpnConnectionInfo_getVpnInterfaceId(swigCPtr, this);
  }

  public String getVpnInterfaceName() {
    return TeldarexCliJNI.VpnConnectionInfo_getVpnInterfaceName(swigCPtr, this);
  }

  public String getVpnIpv4Address() {
    return TeldarexCliJNI.VpnConnectionInfo_getVpnIpv4Address(swigCPtr, this);
  }

  public String getVpnIpv6Address() {
    return TeldarexCliJNI.VpnConnectionInfo_getVpnIpv6Address(swigCPtr, this);
  }

  /**
   * Owns the handle it creates. Unlike TunBuilder, no director connection is made, so subclass
   * overrides are not called from the TeldarexCliJNI side.
   */
  public VpnConnectionInfo() {
    this(TeldarexCliJNI.new_VpnConnectionInfo(), true);
  }

}
