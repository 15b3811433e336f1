/*
 * Per-brand stored menu data: a list of modifier ids and prices.
 */
package com.telvavik.deliveryguru.entity

import java.math.BigDecimal

data class BrandMenuStorageModel(val modifiers: List<Modifier> = emptyList()) {
    data class Modifier(val id: Long = 0, val price: BigDecimal = BigDecimal.ZERO)
}
