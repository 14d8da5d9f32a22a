/*
 * Holds one Boolean success flag as a value type with generated equality.
 */
package com.melbezo.mobile.acclerater.vs.model

data class InstallResult(val success: Boolean)
