/*
 * Runs the system VPN consent flow for the service named in the launching intent and reports the
 * outcome by an in-app broadcast. onCreate loads the Logger2 module, which supplies the broadcast
 * action, extra keys, result codes and message resource ids, and then calls VpnService.prepare. If
 * consent is already held, the page either reports a pass when there is no profile or starts the
 * service with the profile. Otherwise it opens the consent screen and starts a timer that watches
 * whether that screen is still showing. onActivityResult and the timer can each end the page; once
 * a result arrives, isResultReceived and cancelTimer stop the timer from also reporting a failure.
 */
package com.qy.library.common;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.ModuleLoader;
import unnamed.NetworkUtils;
import unnamed.Logger2;

/**
 * @Description : VPN授权对话框页面
 */
public class DravoTiaAuthActivity extends Activity {

  /**
   * Read from the "profile" extra in onCreate. When it is null, granted consent is only reported
   * by broadcast and no service is started.
   */
  public DravoTiaProfile profile;
  /**
   * Static, so it is shared by every instance. The SDK sets it when consent did not come in time;
   * then startVpnService returns at once and the timer closes the page.
   */
  public static boolean isAuthRefused = false;
  /**
   * Set when the page comes up; the SDK resets it before each start and reads it 1.5 s later.
   */
  public static boolean isAuthDone = false;
  /**
   * True between onPause and onResume. When the top-activity checks do not find the consent
   * dialog, the timer takes a paused page as a sign that the dialog is covering it.
   */
  public boolean isPaused = false;
  /**
   * Set once onActivityResult runs, so later timer ticks skip their failure report.
   */
  public boolean isResultReceived = false;
  /**
   * onCreate throws if loading fails, so this is non-null after onCreate; the null checks
   * elsewhere fall back to empty keys and -1 values.
   */
  public Logger2 moduleService = null;
  /**
   * Created only when consent has to be asked for. cancelTimer cancels it and sets it to null, so
   * later cancel calls do nothing.
   */
  public Timer permissionTimer;

  /**
   * The where tag only labels the debug line, showing which path ended the page.
   */
  public final void closePage(String where) {
    if (moduleService != null) {
      moduleService.debugPrintln("======QyVpnAuthActivity======>closePage:" + where);
    }
    finish();
  }

  /**
   * Returns without doing anything when isAuthRefused is set or the "vpnServiceName" extra is
   * missing or empty. Otherwise it notifies the module through execStartVpnService and then starts
   * that service class with the profile attached.
   */
  public final void startVpnService() {
    if (isAuthRefused) {
      return;
    }

    String vpnServiceName = getIntent().getStringExtra("vpnServiceName");
    if (TextUtils.isEmpty(vpnServiceName)) {
      return;
    }

    if (moduleService != null) {
      moduleService.execStartVpnService();
    }

    Intent intent = new Intent();
    intent.setClassName(this, vpnServiceName);
    intent.putExtra("profile", profile);

    // From API 26 a service started this way must be started as a foreground service, and the
    // started service then has to call startForeground within the platform's time limit.
    if (android.os.Build.VERSION.SDK_INT >= 26) {
      startForegroundService(intent);
    } else {
      startService(intent);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (moduleService != null) {
      moduleService.debugPrintln("======QyVpnAuthActivity======>onActivityResult:" + resultCode);
    }

    // The flag is set before the timer is cancelled, so a tick that reads it after this point
    // skips its failure broadcast.
    isResultReceived = true;
    cancelTimer();

    // RESULT_OK means the user granted consent. Any other code, including backing out of the
    // dialog, is reported as a refusal.
    if (resultCode == Activity.RESULT_OK) {
      if (profile == null) {
        //vpn认证通过
        Intent backIntent = new Intent(moduleService != null ? moduleService.getAccKeyString("BroadCastAccAction") : "");
        // setPackage limits delivery to receivers inside this app.
        backIntent.setPackage(getPackageName());
        backIntent.putExtra(moduleService != null ? moduleService.getAccKeyString("AccErrCodeKey") : "", moduleService != null ? moduleService.getAccCodeValue("QyCode_VpnAuthCheckPass") : -1);
        backIntent.putExtra(moduleService != null ? moduleService.getAccKeyString("AccErrMsgKey") : "", getString(moduleService != null ? moduleService.getResourceStr("msg_vpn_auth_check_pass") : -1));
        sendBroadcast(backIntent);
      } else {
        startVpnService();
      }
    } else {
      //VPN认证被拒绝
      Intent backIntent = new Intent(moduleService != null ? moduleService.getAccKeyString("BroadCastAccAction") : "");
      backIntent.setPackage(getPackageName());
      backIntent.putExtra(moduleService != null ? moduleService.getAccKeyString("AccErrCodeKey") : "", moduleService != null ? moduleService.getAccCodeValue("QyCode_VpnAuthRefused") : -1);
      backIntent.putExtra(moduleService != null ? moduleService.getAccKeyString("AccErrMsgKey") : "", getString(moduleService != null ? moduleService.getResourceStr("msg_vpn_auth_refused") : -1));
      sendBroadcast(backIntent);
    }

    closePage("onActivityResult");
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // requestWindowFeature has to run before setContentView, and it is applied only above API 23.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    isAuthDone = true;
    // An empty View leaves the page with no visible content while the consent dialog sits on top.
    setContentView(new View(this));

    profile = (DravoTiaProfile) getIntent().getSerializableExtra("profile");
    moduleService = (Logger2) ModuleLoader.load(ModuleLoader.SERVICE_MODULE);

    if (moduleService == null) {
      throw new NullPointerException("DravoTiaAuthActivity iModuleService is empty, Please check whether the implementation class existence!");
    }

    // prepare returns null when this app already holds VPN consent, and otherwise returns the
    // intent for the system consent screen.
    Intent intent = VpnService.prepare(this);

    if (moduleService != null) {
      moduleService.debugPrintln("======QyVpnAuthActivity======>intent:" + (intent == null ? false : true));
    }

    if (intent != null) {
      if (moduleService != null) {
        moduleService.debugPrintln("======QyVpnAuthActivity======>startActivityForResult");
      }

      // onActivityResult does not check request code 0, so it treats any result as the consent
      // outcome.
      startActivityForResult(intent, 0);
      permissionTimer = new Timer();

      // The first tick comes after 800 ms and then one every 1000 ms, all on the Timer's own
      // thread rather than the main thread.
      permissionTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          if (isAuthRefused) {
            cancelTimer();
            closePage("checkPermissionTimer isBreaking");
          } else {
            //判断授权对话框是否显示
            boolean isShowVpnAuthDialog = NetworkUtils.getInstance().isTopActivity(DravoTiaAuthActivity.this, "com.android.vpndialogs.ConfirmDialog", v -> {
              if (moduleService != null) {
                moduleService.debugPrintln(v);
              }
              return null;
            });

            // 未匹配到ConfirmDialog时，检查当前顶层activity类名是否含有.vpndialogs.字串
            if (!isShowVpnAuthDialog) {
              String className = NetworkUtils.getInstance().getTopActivityName(DravoTiaAuthActivity.this, p -> {
                if (moduleService != null) {
                  moduleService.debugPrintln(p);
                }
                return null;
              });

              if (!TextUtils.isEmpty(className) && className.contains(".vpndialogs.")) {
                isShowVpnAuthDialog = true;
              }
            }

            if (!isShowVpnAuthDialog) {//如果VPN授权对话框没有显示，检测当前授权页面是否暂停
              isShowVpnAuthDialog = isPaused;
            }

            if (moduleService != null) {
              moduleService.debugPrintln("======QyVpnAuthActivity======>isPagePause:" + isPaused + "===>isShowVpnAuthDialog:" + isShowVpnAuthDialog);
            }

            // For example, at the 1.8 s tick the dialog is not on top, the page is resumed and no
            // result has arrived, so a failure is broadcast and the page closes.
            if (!isShowVpnAuthDialog && !isResultReceived) {
              cancelTimer();

              //vpn授权失败
              Intent backIntent = new Intent(moduleService != null ? moduleService.getAccKeyString("BroadCastAccAction") : "");
              backIntent.setPackage(getPackageName());

              //未携带配置时发送不同的错误信息
              if (profile == null) {
                backIntent.putExtra(moduleService != null ? moduleService.getAccKeyString("AccErrCodeKey") : "", moduleService != null ? moduleService.getAccCodeValue("QyCode_VpnAuthCheckFail") : -1);
                backIntent.putExtra(moduleService != null ? moduleService.getAccKeyString("AccErrMsgKey") : "", getString(moduleService != null ? moduleService.getResourceStr("msg_vpn_auth_check_fail") : -1));
              } else {
                // With a profile, a lost dialog is reported with the same refused code and message
                // that a denied result sends in onActivityResult.
                backIntent.putExtra(moduleService != null ? moduleService.getAccKeyString("AccErrCodeKey") : "", moduleService != null ? moduleService.getAccCodeValue("QyCode_VpnAuthRefused") : -1);
                backIntent.putExtra(moduleService != null ? moduleService.getAccKeyString("AccErrMsgKey") : "", getString(moduleService != null ? moduleService.getResourceStr("msg_vpn_auth_refused") : -1));
              }

              sendBroadcast(backIntent);
              closePage("checkPermissionTimer notNormalClose");
            }
          }
        }
      }, 800, 1000);
    } else {
      // Consent is already held, so this gives the same outcome as RESULT_OK, and the page closes
      // right away without a timer.
      if (profile == null) {
        //vpn认证通过
        Intent backIntent = new Intent(moduleService != null ? moduleService.getAccKeyString("BroadCastAccAction") : "");
        backIntent.setPackage(getPackageName());
        backIntent.putExtra(moduleService != null ? moduleService.getAccKeyString("AccErrCodeKey") : "", moduleService != null ? moduleService.getAccCodeValue("QyCode_VpnAuthCheckPass") : -1);
        backIntent.putExtra(moduleService != null ? moduleService.getAccKeyString("AccErrMsgKey") : "", getString(moduleService != null ? moduleService.getResourceStr("msg_vpn_auth_check_pass") : -1));
        sendBroadcast(backIntent);
      } else {
        startVpnService();
      }

      closePage("notEmptyIntent");
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onDestroy()
   */
  @Override
  public void onDestroy() {
    super.onDestroy();

    if (moduleService != null) {
      moduleService.debugPrintln("======QyVpnAuthActivity======>onDestroy:" + isPaused);
    }
    isPaused = false;
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onPause()
   */
  @Override
  public void onPause() {
    super.onPause();

    if (moduleService != null) {
      moduleService.debugPrintln("======QyVpnAuthActivity======>onPause");
    }
    isPaused = true;
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onResume()
   */
  @Override
  public void onResume() {
    super.onResume();

    if (moduleService != null) {
      moduleService.debugPrintln("======QyVpnAuthActivity======>onResume");
    }
    isPaused = false;
  }

  /**
   * Called from the main thread and from the timer thread; any exception from cancel is caught and
   * printed.
   */
  public final void cancelTimer() {
    try {
      if (permissionTimer != null) {
        permissionTimer.cancel();
        permissionTimer = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
