/*
 * Carries a nullable list of blacklisted apps as plain strings.
 */
package com.renvatec.dravotia.bean

data class QySixFastBlackAppBean(
    val app_blacklist: List<String>?
)
