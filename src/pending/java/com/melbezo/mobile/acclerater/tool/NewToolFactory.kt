/*
 * Creates a new AccAccelerateManager on every invocation; one shared factory instance exists.
 */
package com.melbezo.mobile.acclerater.tool

internal class NewToolFactory : () -> AccAccelerateManager {
    override fun invoke(): AccAccelerateManager = AccAccelerateManager()

    companion object {
        val instance = NewToolFactory()
    }
}
