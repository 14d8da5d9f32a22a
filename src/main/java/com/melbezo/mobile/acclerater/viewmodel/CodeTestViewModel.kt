package com.melbezo.mobile.acclerater.viewmodel

import android.app.Activity
import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ResourceUtils
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import com.melbezo.mobile.acclerater.AppConfig
import com.melbezo.mobile.acclerater.model.PhoneAreaCodeBean
import com.melbezo.mobile.acclerater.popup.AccBootingBottomPopup
import com.melbezo.mobile.acclerater.popup.VersionUpgradePopup
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.v.QuickLoginActivity
import com.melbezo.mobile.acclerater.v.RegisterActivity
import com.melbezo.mobile.acclerater.v.SpaceGameLibActivity
import com.melbezo.mobile.acclerater.v.SpeedTestActivity
import model.UpdateInfo

/** The developer page's actions: open pages and popups by hand. */
class CodeTestViewModel : BaseViewModel() {

    fun openMiuiWebPage() {
        JumpTools.jumpToMiuiGuide()
    }

    fun openVirtualSpaceGameLibrary() {
        ActivityUtils.startActivity(SpaceGameLibActivity::class.java)
    }

    fun showDialogTest() {
        CommonDialog.show(
            CommonDialog(
                "CommonDialog test", null, title = "Dialog", leftText = "Cancel", rightText = "OK",
                onRightClick = { showToast("OK") }
            ),
            tag = "code_test_dialog"
        )
    }

    fun goToRegister() {
        ActivityUtils.startActivity(RegisterActivity::class.java)
    }

    fun openNetworkSpeedTest() {
        ActivityUtils.startActivity(SpeedTestActivity::class.java)
    }

    fun changePassword() {
        ActivityUtils.startActivity(Bundle().apply { putBoolean("isResetPwd", true) }, RegisterActivity::class.java)
    }

    fun goToLogin() {
        ActivityUtils.startActivity(QuickLoginActivity::class.java)
    }

    /** Asks for a channel tag and makes it the app's channel (AppConfig.platformTag) for this run. */
    fun changeDefaultChannel(activity: Activity) {
        XPopup.Builder(activity)
            .asInputConfirm("Channel", AppConfig.platformTag) { tag ->
                if (!tag.isNullOrBlank()) {
                    AppConfig.platformTag = tag.trim()
                    showToast("Channel: ${AppConfig.platformTag}")
                }
            }
            .show()
    }

    fun showToast(msg: String) {
        ToastHelper.showTextToast(msg)
    }

    /** Reads the area-code asset the phone field offers and writes it to the log as compact JSON. */
    fun formatPhoneAreaCodeJson() {
        val list = JsonUtils.fromJson<ArrayList<PhoneAreaCodeBean>>(
            ResourceUtils.readAssets2String("areaCode.json"),
            object : TypeToken<ArrayList<PhoneAreaCodeBean>>() {})
        AppServiceManager.logLongMessage(JsonUtils.toJson(list))
        showToast("${list?.size ?: 0} area codes")
    }

    fun showUpgradeDialog(activity: Activity) {
        CommonDialog.show(
            VersionUpgradePopup(activity, UpdateInfo("Test upgrade", false), VersionUpgradePopup.UpgradeShowType.UpgradeInfo),
            tag = "code_test_upgrade"
        )
    }

    fun showAccStartDialog() {
        val activity = ActivityUtils.getTopActivity() ?: return
        CommonDialog.show(AccBootingBottomPopup(activity, false), tag = "code_test_acc_booting")
    }
}
