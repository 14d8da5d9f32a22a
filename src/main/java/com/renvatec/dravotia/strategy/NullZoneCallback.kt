/*
 * Adapts a zone callback into a no-argument function that always passes a null zone.
 */
package com.renvatec.dravotia.strategy

class NullZoneCallback(private val callback: (String?) -> Unit) : () -> Unit {
    override fun invoke() {
        callback(null)
    }

}
