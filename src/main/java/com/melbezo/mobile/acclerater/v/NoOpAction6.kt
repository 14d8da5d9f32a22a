package com.melbezo.mobile.acclerater.v

/**
 * A zero-argument callback that does nothing, passed to the app rating dialog.
 */
object NoOpAction6 {
    operator fun invoke() = Unit
}
