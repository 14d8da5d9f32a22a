/*
 * Implements FontProvider by returning the shared IO coroutine dispatcher on every call.
 */
package provider

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Supplies Dispatchers.IO as the default.
 */
class DefaultFontProvider : FontProvider {
    override fun getDefaultFont(): CoroutineDispatcher {
        return Dispatchers.IO
    }
}
