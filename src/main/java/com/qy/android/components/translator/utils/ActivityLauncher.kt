/*
 * Extension functions on Activity send start-for-result and permission requests through
 * ActivityLauncher, which finds or attaches a headless LauncherFragment under a fixed tag and
 * forwards each call to it. The fragment gives every request a fresh code from one counter and
 * stores the caller's lambda in a SparseArray under that code. When the matching framework
 * callback arrives, it removes the lambda and invokes it. Callbacks carrying codes it did not
 * register are ignored.
 */
package com.qy.android.components.translator.utils

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.content.pm.PackageManager
import android.util.SparseArray

/**
 * 启动activity，获取返回值
 *
 * @param intent 即将启动的intent，action,class等不能为空
 * @param result 返回值处理的lambda
 */
fun Activity.launch(intent: Intent, result: (resultCode: Int, data: Intent?) -> Unit) {
    ActivityLauncher.with(this).launch(intent, result)
}

/**
 * launch函数的安全调用
 */
fun Activity.launchCatching(intent: Intent, result: (resultCode: Int, data: Intent?) -> Unit) = runCatching {
    // runCatching turns a failure to start the intent, such as no activity resolving it, into a
    // failed Result instead of an exception. In that case the result lambda is never called.
    launch(intent, result)
}

/**
 * 请求权限
 *
 * @param permission 权限名称
 * @param result 权限请求结果返回
 */
fun Activity.requestPermission(permission: String, result: (granted: Boolean, tip: Boolean) -> Unit) {
    ActivityLauncher.with(this).requestPermission(permission, result)
}

/**
 * 借一个无界面的 Fragment 启动 activity 或申请权限, 并把结果交回给调用方
 */
class ActivityLauncher private constructor(private val activity: Activity) {

    companion object {
        private const val TAG = "QYTranslatorActivityLauncher"

        @JvmStatic
        fun with(activity: Activity) = ActivityLauncher(activity)
    }

    /**
     * An already attached fragment is reused, so all requests from one activity share one counter
     * and one set of pending callbacks.
     */
    private fun fragment(): LauncherFragment {
        val fm = activity.fragmentManager
        (fm.findFragmentByTag(TAG) as? LauncherFragment)?.let { return it }
        return LauncherFragment().also {
            fm.beginTransaction().add(it, TAG).commitAllowingStateLoss()
            // Executing the pending transaction at once makes the fragment attached before
            // startActivityForResult or requestPermissions is called on it.
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state.
            fm.executePendingTransactions()
        }
    }

    fun launch(intent: Intent, result: (resultCode: Int, data: Intent?) -> Unit) = fragment().launch(intent, result)

    fun requestPermission(permission: String, result: (granted: Boolean, tip: Boolean) -> Unit) =
        fragment().request(permission, result)

    @Suppress("DEPRECATION")
    class LauncherFragment : Fragment() {
        private val results = SparseArray<(Int, Intent?) -> Unit>()
        private val permissionResults = SparseArray<(Boolean, Boolean) -> Unit>()
        // Activity and permission requests draw from this single counter, so their codes never
        // collide within one fragment instance.
        private var nextCode = 0x5100

        fun launch(intent: Intent, result: (Int, Intent?) -> Unit) {
            val code = nextCode++
            results.put(code, result)
            startActivityForResult(intent, code)
        }

        fun request(permission: String, result: (Boolean, Boolean) -> Unit) {
            // If the permission is already held, (true, false) is reported synchronously, without
            // registering a code or showing a dialog.
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                result(true, false)
                return
            }
            val code = nextCode++
            permissionResults.put(code, result)
            requestPermissions(arrayOf(permission), code)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Removing the entry before invoking it means each lambda fires at most once for its
            // code.
            val result = results.get(requestCode) ?: return
            results.remove(requestCode)
            result(resultCode, data)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            val result = permissionResults.get(requestCode) ?: return
            permissionResults.remove(requestCode)
            // Only the first permission's result is read. An empty grant array, as when the
            // request is interrupted, counts as denied.
            val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            // 被拒绝且系统不再弹窗时, 需要提示用户去设置页开启
            val tip = !granted && permissions.isNotEmpty() && !shouldShowRequestPermissionRationale(permissions[0])
            result(granted, tip)
        }
    }
}
