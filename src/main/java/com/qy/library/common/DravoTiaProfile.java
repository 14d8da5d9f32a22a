/*
 * Holds what a VPN service needs to start: access options, node addresses and routes returned by
 * the gateway, account credentials, rate limits, log settings and extension JSON strings. The auth
 * page reads it from the "profile" intent extra and passes it on the same way as a Serializable,
 * so every field type, including Route, must be serializable.
 */
package com.qy.library.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import unnamed.Sensitive;

/**
 * @Description : VPN服务配置信息
 */
public class DravoTiaProfile implements Serializable {

  /*--优化接入--*/
  public int zoneId;
  public boolean isGlobalProxy = false;// 是否代理所有应用
  /**
   * Starts empty rather than null, unlike the list and map fields below, which stay null until
   * assigned.
   */
  public HashSet<String> allowedAppsVpn = new HashSet<String>();// 允许走VPN的应用
  public boolean autoDualChannel = false;// 是否开启双网卡数据传输
  public boolean enableSpeedCounter = false;// 开启会话速率统计

  public int sessionUploadSize = 0;// 会话上传条数
  public int clientType;// 终端类型
  public String selectZoneFlag;// 指定的大区标识
  public int gameId;//游戏ID
  
  /*--网管返回数据集--*/
  public ArrayList<String> virtual_ip;
  @Sensitive
  public String nodeIp;
  @Sensitive
  public int port;
  public boolean isPingFullLink = false;
  public ArrayList<String> tls_sni_list;
  public ArrayList<Route> ipVpnGateway;
  public ArrayList<Route> ipNetGateway;


  public HashMap<String, String> server_ip;
  public HashMap<String, String> tcp_server_ip;
  public HashMap<String, String> relay_server_ip;
  public String reportRequestUrl ;
  public String http_server_ip;
  
  /*--用户账号信息--*/
  public String username;
  @Sensitive
  public String password;
  public String loginToken;
  public String groupId;
  public String uuid;
  public boolean isDebug;// 调试模式

  /*--流量控制--*/
  public int rateLimitForUp = -1;// 代理上行速度限制
  /**
   * Both rate limits start at -1, while every other numeric field starts at 0 unless set.
   */
  public int rateLimitForDown = -1; // 代理下行速度限制

  /*--日志配置--*/
  public String logFolder;// 日志保存的文件夹目录
  public String logFileName;// 日志的文件名
  public boolean isLogEncrypt;

  /*--网管扩展--*/
  public int networkReachablePort;
  public String teldaRexGameConfigJson; // 穿透游戏配置信息
  public boolean enableLwip = true;// 启用lwip,默认开启
  public String mutiTunnelConfig; // 多通道配置
  public String gameName; //游戏名称 
  public String clientGlobalConfigJson;// 客户端全局配置信息
  public String startDelayDetectionJson; // 延迟检测启动配置信息
  public String productLineType;
  public String productLineVersion;
  public String qyGameAreaChannel; // 游戏区服渠道
  public String accFlag;
}
