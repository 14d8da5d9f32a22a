/*
 * Callback that accepts a nullable string and ignores it.
 */
package com.renvatec.dravotia.strategy

internal object EmptyStringConsumer : (String?) -> Unit {

    override fun invoke(it: String?) = Unit
}
