/*
 * Callback that closes the EasyFloat window with the given tag.
 */
package com.melbezo.mobile.acclerater.tool

import com.lzf.easyfloat.EasyFloat


internal class DismissTagAction(private val tag: String) : Function0<Unit> {
    override fun invoke() {
        EasyFloat.dismiss(tag, true)
    }
}
