/*
 * Zero-argument callback that does nothing, for places that need a function.
 */
package com.melbezo.mobile.acclerater.tool

import kotlin.Unit
import kotlin.jvm.functions.Function0

internal object NoOpAction : Function0<Unit> {
    override fun invoke() {
    }
}
