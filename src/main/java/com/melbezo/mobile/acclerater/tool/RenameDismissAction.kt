/*
 * Cancel callback for the rename float; closes it by tag without saving anything.
 */
package com.melbezo.mobile.acclerater.tool

import com.lzf.easyfloat.EasyFloat


internal class RenameDismissAction(private val tag: String) : Function0<Unit> {
    override fun invoke() {
        EasyFloat.dismiss(tag, true)
    }
}
