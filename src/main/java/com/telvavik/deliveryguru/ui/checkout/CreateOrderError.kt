/*
 * Plain data holders. Every field has a default, so each class can be built with no arguments, and
 * absent parts become empty lists, zero ids and zero prices.
 */
package com.telvavik.deliveryguru.ui.checkout

import java.math.BigDecimal

/** Body of a create-order error whose prices changed: the order as the server recalculated it. */
data class CreateOrderError(val calculatedOrder: CalculatedOrder? = null) {
    data class CalculatedOrder(val cartItems: List<Item> = emptyList())
    data class Item(val id: Long = 0, val price: BigDecimal = BigDecimal.ZERO, val modifiers: List<Modifier> = emptyList())
    data class Modifier(val id: Long = 0, val price: BigDecimal = BigDecimal.ZERO)
}
