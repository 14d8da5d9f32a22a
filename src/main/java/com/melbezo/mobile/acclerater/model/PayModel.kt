/*
 * Pairs a product model with a pay package, plus a select flag defaulting to false.
 */
package com.melbezo.mobile.acclerater.model

data class PayModel(
    var googleProductModel: GoogleProductModel?,
    var payPackage: PayPackageModel.PayPackage?,
    var select: Boolean = false,
)
