package com.qy.android.components.translator.utils

import android.app.Activity
import android.content.Intent

/**
 * 启动activity，获取返回值
 *
 * @param intent 即将启动的intent，action,class等不能为空
 * @param result 返回值处理的lambda
 */
fun Activity.launch(intent: Intent, result: (resultCode: Int, data: Intent?) -> Unit) {
    // ActivityLauncher.with is bound to this activity, so the result lambda is tied to that
    // activity instance.
    ActivityLauncher.with(this).launch(intent, result)
}

/**
 * launch函数的安全调用
 */
fun Activity.launchCatching(intent: Intent, result: (resultCode: Int, data: Intent?) -> Unit) = runCatching {
    // runCatching returns a Result, so a launch failure such as no activity handling the intent is
    // captured instead of thrown.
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
