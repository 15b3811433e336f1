/*
 * Wraps one order; a missing order field yields an empty default Order.
 */
package com.telvavik.deliveryguru.data.api.models

data class OrderResponse(val order: Order = Order())
