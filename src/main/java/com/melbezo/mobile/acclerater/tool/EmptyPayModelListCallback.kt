/*
 * No-op pay-model list callback for callers that must pass one but ignore its result.
 */
package com.melbezo.mobile.acclerater.tool

import com.melbezo.mobile.acclerater.model.PayModel

object EmptyPayModelListCallback : (MutableList<PayModel>?) -> Unit {
    override fun invoke(p1: MutableList<PayModel>?) {}
}
