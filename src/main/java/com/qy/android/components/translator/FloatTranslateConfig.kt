/*
 * Holds the notification settings the translator uses and its display flags, with the class and
 * flags left open so subclasses can override debug, bounds and original-text drawing.
 */
package com.qy.android.components.translator

import androidx.annotation.DrawableRes

open class FloatTranslateConfig(
    @DrawableRes
    val notificationIconResId: Int = R.drawable.qy_translator_ic_def_notify_icon,
    val notificationTitle: String = "翻译中",
    val notificationChannelId: String = "qy_translator",
    val notificationChannelName: String = "Translator",
    val forceDefaultDisplay: Boolean = false
) {
    open val debug: Boolean = false

    @Suppress("unused")
    open val drawBounds: Boolean = false

    open val drawOriginal: Boolean = false
}
