package com.melbezo.mobile.acclerater.popup

import android.app.Activity

import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppContext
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
    val activity: Activity,
    val title: String,
    val desc: String,
    val next: () -> Unit,
) : BasePermissionCheckPopup(activity) {

    /**
     * NONE is used because the model is only built and read on the UI thread through getModel.
     */
    private val model = lazy(LazyThreadSafetyMode.NONE) {
        PermissionCheckPopupModel(
            subTitle = title, listOf(
                PermissionItem(
                    key = "float_window",
                    title = AppContext.getStringRes(R.string.float_permission),
                    desc = desc,
                    isGrantedInitState = PermissionUtils.checkPermission(activity),
                    onRequest = { item ->
                        if (!item.isGranted()) {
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
                                            p()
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

    override fun getModel() = model.value

    companion object {
        fun show(activity: Activity, title: String, desc: String, next: () -> Unit) {
            AccessFloatPermissionPopup(activity, title, desc, next).showAsPopup()
        }
    }
}
