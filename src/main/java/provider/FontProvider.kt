/*
 * Declares a single method that returns a coroutine dispatcher.
 */
package provider

import kotlinx.coroutines.CoroutineDispatcher

interface FontProvider {
    fun getDefaultFont(): CoroutineDispatcher
}
