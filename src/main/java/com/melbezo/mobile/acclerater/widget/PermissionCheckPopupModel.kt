/*
 * Data for a permission popup: a title defaulting to a looked-up string resource, a description
 * and permission items.
 */
package com.melbezo.mobile.acclerater.widget

import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager

data class PermissionCheckPopupModel(
    val title: String = AppServiceManager.getStringRes(R.string.tool_access_need_access_11700),
    val desc: String,
    val perms: List<PermissionItem>
)
