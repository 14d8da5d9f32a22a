package com.qy.library.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description : 连接状态信息
 */
public enum QyConnectionStatus implements Parcelable {
  /**
   * Parcels carry only the ordinal, so inserting or reordering constants changes what existing
   * parcels decode to. Append new states at the end. There are 46 constants, so valid ordinals are
   * 0 to 45.
   */
  LEVEL_VPN_START, LEVEL_VPN_AUTH, LEVEL_VPN_TUN, LEVEL_VPN_CONNECTED, LEVEL_VPN_NOT_CONNECTED, LEVEL_VPN_AUTH_FAILED, LEVEL_VPN_DISCONNECTED
  , LEVEL_VPN_FORCE_OFFLINE, LEVEL_VPN_EXITING, LEVEL_VPN_CONNECTING_TIMEOUT, LEVEL_VPN_CONNECTED_TIMEOUT
  , LEVEL_VPN_LOGOUT, LEVEL_VPN_NETWOR_CORRUPT, LEVEL_VPN_CONFIG_VPN_FAILED, LEVEL_VPN_CONFIG_VPN_TIMEOUT
  , LEVEL_VPN_LOGOUT_TIMEOUT, LEVEL_VPN_PAUSE, LEVEL_VPN_RESUME, LEVEL_VPN_UNRECONGNISE_STATE, LEVEL_VPN_NOT_PERMISSION
  , LEVEL_VPN_DUAL_CHANNEL_SWITCH, LEVEL_VPN_ADDITIONAL_NODE_UPLOAD, LEVEL_VPN_SESSION_INFO_UPLOAD
  , LEVEL_VPN_SESSION_SPEED_UPLOAD, LEVEL_VPN_NS_SWITCH_UPLOAD, LEVEL_VPN_MULTI_AREA_TRYACC_EVENT
  , LEVEL_VPN_MULTI_AREA_QUALITY_EVENT, LEVEL_VPN_MULTI_LINK_AREA_TRYACC_EVENT
  , LEVEL_VPN_MULTI_LINK_AREA_QUALITY_EVENT, LEVEL_VPN_GAME_START_EVENT, LEVEL_VPN_DELAY_DETECTION_INFO
  , LEVEL_VPN_COVERAGE_FLUSH, LEVEL_VPN_REPORT_USE_TLS, LEVEL_VPN_REPORT_USE_TLS_FAILED
  , LEVEL_VPN_HOTSPOT_LISTEN_ADDRESS, LEVEL_VPN_DELAY_DETECTION_RES, LEVEL_VPN_RELAY_SERVER_UPLOAD
  , LEVEL_VPN_GAME_FEATURE_INFO, LEVEL_VPN_HOTSPOT_P2P_DELAY_INFO, LEVEL_VPN_AION_DPS_INFO, LEVEL_VPN_CONFIG_FAIL
  , LEVEL_VPN_SYS_REVOKE, LEVEL_VPN_FINAL_IDLE
  , LEVEL_TCP_ACC_ATTO_SWITCH_PROT, LEVEL_PARSE_DATE_ERROR, LEVEL_SUBIP_CONTROL_SWITCH_LINE_SUCCEED
  ;

  public static final Parcelable.Creator<QyConnectionStatus> CREATOR =
      new Parcelable.Creator<QyConnectionStatus>() {
        @Override
        public QyConnectionStatus createFromParcel(Parcel source) {
          // An out-of-range int throws ArrayIndexOutOfBoundsException here, unlike valueOf(int),
          // which returns null.
          return values()[source.readInt()];
        }

        @Override
        public QyConnectionStatus[] newArray(int size) {
          return new QyConnectionStatus[size];
        }
      };

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * 以序号写入Parcel
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(ordinal());
  }

  /**
   * VPN状态值解码器
   * @param currentState 状态值
   * @return QyConnectionStatus 状态对象
   */
  public static QyConnectionStatus valueOf(int currentState) {
    // Returns null instead of throwing, so callers must check for null. For example, -1 or 46 both
    // yield null, and 42 yields LEVEL_VPN_FINAL_IDLE.
    if (currentState < 0 || currentState >= values().length) {
      return null;
    }
    return values()[currentState];
  }
}
