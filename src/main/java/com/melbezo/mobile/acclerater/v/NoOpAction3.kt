/*
 * A zero-argument callback that does nothing, used for the cannot-accelerate tips popup.
 */
package com.melbezo.mobile.acclerater.v

object NoOpAction3 {
    operator fun invoke() = Unit
}
