/*
 * Centered popup that reports a show event when created and wires two buttons. Close dismisses it
 * and shows a thanks toast. Next dismisses it, reports a click event and opens this app's store
 * page. That page opens in the Play Store app when hasPlayStoreFeature returns true, otherwise as
 * a web URL, and both launches swallow any exception from startActivity.
 */
package com.melbezo.mobile.acclerater.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import app.ui.binding.DialogNextBinding
import com.blankj.utilcode.util.AppUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.singleClick
import com.lxj.xpopup.core.CenterPopupView

@SuppressLint("ViewConstructor")
class FeedbackGoodPopup(context: Context, private val star: Int) : CenterPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        AnalyticsTracker.reportClickEvent("rate_high_store_guide_show")
        val bind = DialogNextBinding.bind(this.popupImplView)

        bind.btnClose.singleClick {
            dismiss()
            ToastHelper.showResToast(R.string.rate_thanks_12400)

        }
        // dismiss runs before the report and the launch, so the popup closes even when no store
        // page can be opened.
        bind.btnNext.singleClick {
            dismiss()
            AnalyticsTracker.reportClickEvent("rate_high_store_guide_click")
            if (hasPlayStoreFeature()) {
                openPlayStoreDetails(context, context.packageName)
            } else {
                openWebStoreDetails(context, context.packageName)
            }
        }
    }

    /**
     * Returns true only when the Play Store package is installed and its requested features do not
     * include the services_updater feature; a null reqFeatures or any exception thrown while
     * reading the package info counts as not having that feature.
     */
    fun hasPlayStoreFeature(): Boolean {
        val installPlayStore = AppUtils.isAppInstalled("com.android.vending")
        val playStoreServicesNotGms = if (installPlayStore) {
            runCatching {
                App.getContext().packageManager.getPackageInfo("com.android.vending", PackageManager.GET_CONFIGURATIONS).reqFeatures?.any {
                    it.name == "com.google.android.feature.services_updater"
                }?: false
            }.getOrDefault(false)
        } else {
            false
        }


        return installPlayStore && !playStoreServicesNotGms
    }


    fun openPlayStoreDetails(context: Context, packageName: String) {
        val marketIntent = Intent(Intent.ACTION_VIEW).apply {
            `package` = "com.android.vending" // 指定 Google Play
            data = Uri.parse("market://details?id=$packageName")
            // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
            // throws, so the flag is added only in that case.
            if (context !is Activity) flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        try {
            context.startActivity(marketIntent)
        } catch (e: Exception) {
            // 无法打开时忽略
        }
    }

    /**
     * No package is set here, so any installed app that handles this https URL may open it.
     */
    fun openWebStoreDetails(context: Context, packageName: String) {
        val storeIntent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            if (context !is Activity) flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        try {
            context.startActivity(storeIntent)
        } catch (e: Exception) {
            // 无法打开时忽略
        }
    }

    override fun getImplLayoutId() = R.layout.popup_feedback_good


}
