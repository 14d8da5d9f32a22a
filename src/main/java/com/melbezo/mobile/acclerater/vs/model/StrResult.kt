/*
 * Holds one String value as a value type with generated equality.
 */
package com.melbezo.mobile.acclerater.vs.model

data class StrResult(val str: String)
