/*
 * Holds three nullable strings, pay_proof, proof_type and product_id, so any of them may be
 * missing.
 */
package com.melbezo.mobile.acclerater.model

data class UploadProofRequestBean(
    val pay_proof: String?,
    val proof_type: String?,
    val product_id: String?
)
