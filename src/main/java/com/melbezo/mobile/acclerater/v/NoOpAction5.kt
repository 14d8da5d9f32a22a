package com.melbezo.mobile.acclerater.v

/**
 * A zero-argument callback that does nothing, passed when the magnifier is shown.
 */
object NoOpAction5 {
    operator fun invoke() = Unit
}
