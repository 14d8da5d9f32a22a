/*
 * Holds one Locale as an immutable value, preserved from code shrinking.
 */
package com.melbezo.mobile.acclerater.model

import androidx.annotation.Keep
import java.util.Locale

@Keep
data class AppLanguageBean(
    val locale: Locale
)
