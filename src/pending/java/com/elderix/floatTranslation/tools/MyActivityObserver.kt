/*
 * Lifecycle observer that runs the supplied callback on every resume of its owner, ignoring the
 * other lifecycle events.
 */
package com.elderix.floatTranslation.tools

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class MyActivityObserver(
    val onResumeCallBack: () -> Unit
): DefaultLifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {
        onResumeCallBack()
    }
}
