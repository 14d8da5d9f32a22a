/*
 * Factory that returns a new, empty, mutable map from Int to helper config on each call.
 */
package com.melbezo.mobile.acclerater.tool

import com.melbezo.mobile.acclerater.model.GameAssistLinesHelperConfigModel

import kotlin.jvm.functions.Function0

internal object HelperMapFactory : Function0<HashMap<Int, GameAssistLinesHelperConfigModel>> {
    override fun invoke(): HashMap<Int, GameAssistLinesHelperConfigModel> {
        return hashMapOf()
    }
}
