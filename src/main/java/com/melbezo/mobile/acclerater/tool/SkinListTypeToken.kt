/*
 * Captures the generic type List of SkinBean so Gson can deserialize JSON into it.
 */
package com.melbezo.mobile.acclerater.tool

import com.google.gson.reflect.TypeToken
import com.melbezo.mobile.acclerater.model.ThemeConfigBean

class SkinListTypeToken : TypeToken<List<ThemeConfigBean.SkinBean>>() {
}
