/*
 * Closes the tagged editor float, then shows again the home float stored for the position, if the
 * helper map has one.
 */
package com.melbezo.mobile.acclerater.tool

import com.lzf.easyfloat.EasyFloat


internal class ShowHomeFloatAction(
    private val tag: String,
    private val actions: AssistLineActions,
    private val position: Int
) : Function0<Unit> {
    override fun invoke() {
        EasyFloat.dismiss(tag, true)

        AssistLineActions.getHelperConfigMapOf(actions).get(position)
            ?.homeFloatTag
            ?.let { EasyFloat.show(it) }
    }
}
