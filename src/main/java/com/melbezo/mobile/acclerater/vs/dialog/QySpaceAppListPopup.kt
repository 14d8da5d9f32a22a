/*
 * Shows a centered popup listing the apps installed in the virtual space, with launch, clear-data,
 * force-stop and uninstall buttons on each row. onCreate binds the layout, attaches an
 * AppListAdapter and fills it from an asynchronous VirtualSpaceTool query. Each button hands the
 * row's package name to VirtualSpaceTool. Clearing data runs on a separate thread and posts its
 * result toast back to the UI thread, and uninstalling reloads the whole list. The companion
 * show() is the entry point and displays the popup through CommonDialog.
 */
package com.melbezo.mobile.acclerater.vs.dialog

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import app.ui.binding.ItemAppBoostBinding
import app.ui.binding.PopupListBinding

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.playerassistant.tools.VirtualSpaceTool
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.lxj.xpopup.core.CenterPopupView
import com.zygote.raybox.core.vo.RxInstalledAppInfo

import com.chad.library.adapter.base.BaseQuickAdapter
import com.blankj.utilcode.util.ThreadUtils

class QySpaceAppListPopup(context: Context) : CenterPopupView(context) {

    override fun getImplLayoutId() = R.layout.popup_qy_space_app_list

    override fun onCreate() {
        super.onCreate()
        // popupImplView is inflated from getImplLayoutId by the time super.onCreate() returns, so
        // the binding can be taken here.
        val binding = PopupListBinding.bind(popupImplView)
        binding.closeImage.setOnClickListener { dismiss() }
        binding.list.layoutManager = LinearLayoutManager(context)
        // The list starts empty and is filled when the installed-apps query calls back with its
        // result.
        val adapter = AppListAdapter()
        binding.list.adapter = adapter

        // 获取已安装应用
        VirtualSpaceTool.getInstance().getInstalledAppsAsync(false) { apps ->
            adapter.setList(apps)
        }
    }

    class AppListAdapter : BaseQuickAdapter<RxInstalledAppInfo, BaseViewHolder>(R.layout.item_qy_space_app_list) {
        override fun convert(holder: BaseViewHolder, item: RxInstalledAppInfo) {
            val binding = ItemAppBoostBinding.bind(holder.itemView)
            binding.iconView.setImageDrawable(item.icon)
            binding.nameText.text = item.name
            // Shows the version as name followed by code in parentheses, for example "2.1(21)".
            binding.versionText.text = "${item.versionName}(${item.versionCode})"
            // Listeners are set again on every bind, so a recycled row always acts on the item it
            // currently shows.
            binding.startButton.setOnClickListener { onLaunchClick(item, it) }
            binding.clearButton.setOnClickListener { onClearDataClick(item, it) }
            binding.stopButton.setOnClickListener { onForceStopClick(item, it) }
            binding.uninstallButton.setOnClickListener { onUninstallClick(item, it) }
        }

        private fun onLaunchClick(item: RxInstalledAppInfo, view: View) {
            ToastHelper.showTextToast("开始启动应用...")
            // Launches with a Japanese locale, JP country and GMT+9 offset, logging on.
            VirtualSpaceTool.getInstance().launchApplication(
                packageName = item.packageName,
                isNeedPluginCheck = null,
                language = "ja",
                country = "JP",
                timeZone = "GMT+9",
                isCanRecordLog = true,
                isAddCacerts = true
            )
        }

        private fun onClearDataClick(item: RxInstalledAppInfo, view: View) {
            ToastHelper.showTextToast("开始清除数据...")
            // resetAppState is called on a new thread rather than the UI thread.
            Thread {
                VirtualSpaceTool.getInstance().resetAppState(item.packageName, ClearSuccessCallback())
            }.start()
        }

        /**
         * The callback may run off the main thread, so the toast is posted to the UI thread
         * through ThreadUtils.
         */
        private class ClearSuccessCallback : () -> Unit {
            override fun invoke() {
                ThreadUtils.runOnUiThread { showClearSuccessToast() }
            }

            private fun showClearSuccessToast() {
                ToastHelper.showTextToast("清理成功")
            }
        }

        private fun onForceStopClick(item: RxInstalledAppInfo, view: View) {
            VirtualSpaceTool.getInstance().forceStopApp(item.packageName, true)
        }

        /**
         * After the uninstall callback, the installed apps are fetched again and the adapter list
         * is replaced, so the removed app drops out of the view.
         */
        private fun onUninstallClick(item: RxInstalledAppInfo, view: View) {
            VirtualSpaceTool.getInstance().uninstallApp(item.packageName) { success ->
                ToastHelper.showTextToast("已卸载：${item.name}")
                // 重新拉取列表
                VirtualSpaceTool.getInstance().getInstalledAppsAsync(false) { apps ->
                    setList(apps)
                }
            }
        }
    }

    companion object {
        /**
         * Creates a new popup on every call and hands it to CommonDialog to display.
         */
        fun show(context: Context) {
            val popup = QySpaceAppListPopup(context)
            CommonDialog.show(popup, null, true, true)
        }
    }
}
