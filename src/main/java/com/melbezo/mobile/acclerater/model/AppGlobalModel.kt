package com.melbezo.mobile.acclerater.model

import android.app.Activity
import com.melbezo.mobile.acclerater.widget.BottomNavigation
import org.json.JSONObject

//用于存储App全局变量
data class AppGlobalModel(var isFirstSwitchToFrontDesk: Boolean = true,//标识是否第一次切换到前台
                          var isFirstNetConnectedEvent: Boolean = true,//标识是否第一次网络连接事件(不包括网络变化)
                          var isUseConfigTheme: Boolean? = false,//标识是否使用了任一配置项主题
                          var mCurrentActivity: Activity? = null,
                          var mMainActivity: Activity? = null,
                          var mTabFlag: BottomNavigation.TabFlag = BottomNavigation.TabFlag.ACC,//底部栏选中哪个主页
                          var curInitIpInfoJsonObj: JSONObject?=null,//当前初始IP地址信息
                          var curAccIpInfoJsonObj: JSONObject?=null,//当前加速IP地址信息
                          var isLoadedMainGameLibAd:Boolean=false,//是否已加载主页游戏库原生广告
                          var isLoadedMainAccListAd:Boolean=false,//是否已加载主页加速界面原生广告
                          var isFirstGrantedInstallAppPermission: Boolean=false,//标识是否第一次授权安装应用权限
                          var isFirstFinishedMultiLinkHopPing:Boolean=false,//标识是否第一次完整结束线路Ping
                          var isFirstNetChangedEvent:Boolean=true,//标识是否第一次检测到网络变更
                          )
