/*
 * Factory that builds a fresh AssistLineActions on each call.
 */
package com.melbezo.mobile.acclerater.tool

import kotlin.jvm.functions.Function0

internal object InstanceFactory : Function0<AssistLineActions> {
    override fun invoke(): AssistLineActions {
        return AssistLineActions()
    }
}
