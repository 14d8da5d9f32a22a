package com.melbezo.mobile.acclerater.popup

import android.app.Activity

import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.widget.BasePermissionCheckPopup
import com.melbezo.mobile.acclerater.widget.PermissionCheckPopupModel
import com.melbezo.mobile.acclerater.widget.PermissionItem
import com.lzf.easyfloat.interfaces.OnPermissionResult
import com.lzf.easyfloat.permission.PermissionUtils

/**
 * Permission sheet with one float-window item; next runs only after the permission is reported
 * granted.
 */
class AccessFloatPermissionPopup(
    private val activity: Activity,
    val title: String,
    val desc: String,
    val next: () -> Unit,
) : BasePermissionCheckPopup(activity) {

    /**
     * NONE is used because the model is only built and read on the UI thread through getModel.
     */
    override val model by lazy(LazyThreadSafetyMode.NONE) {
        PermissionCheckPopupModel(
            desc = title, perms = listOf(
                PermissionItem(
                    id = "float_window",
                    title = AppServiceManager.getStringRes(R.string.float_permission),
                    desc = desc,
                    granted = PermissionUtils.checkPermission(activity),
                    onClick = { item ->
                        if (!item.granted) {
                            // No request is made when the item is already granted, so next is not
                            // invoked from this path in that case.
                            PermissionUtils.requestPermission(activity, object :
                                OnPermissionResult {
                                override fun permissionResult(isOpen: Boolean) {
                                    // A denied result leaves the sheet open and never calls next.
                                    if (isOpen) {
                                        updatePermissionState("float_window", true)
                                        // The 500ms delay lets the granted state show before the
                                        // sheet is dismissed and next runs.
                                        postDelayed({
                                            dismiss()
                                            next.invoke()
                                        }, 500)
                                    }
                                }
                            })
                        }
                    }
                )
            )
        )
    }

    companion object {
        fun show(activity: Activity, title: String, msg: String, authTask: () -> Unit) {
            AccessFloatPermissionPopup(activity, title, msg, authTask).showPopup()
        }
    }
}
