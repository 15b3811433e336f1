/*
 * A certificate lookup result; balance is a BigDecimal, so the money keeps exact decimals, and it
 * defaults to zero.
 */
package com.telvavik.deliveryguru.data.api.models

import java.math.BigDecimal

data class CertificateResponse(val certificate: Certificate = Certificate()) {
    data class Certificate(
        val balance: BigDecimal = BigDecimal.ZERO,
        val code: String = "",
        val nominalText: String = "",
        val message: String = "",
    )
}
