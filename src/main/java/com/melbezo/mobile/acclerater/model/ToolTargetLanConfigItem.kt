/*
 * Holds tool_key and lan_code values, which Gson maps through the serialized names.
 */
package com.melbezo.mobile.acclerater.model

import com.google.gson.annotations.SerializedName

data class ToolTargetLanConfigItem(
    @SerializedName("tool_key") var toolKey: String = "",
    @SerializedName("lan_code") var lanCode: String = ""
)
