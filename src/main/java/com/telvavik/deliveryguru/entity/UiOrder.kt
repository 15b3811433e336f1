/*
 * Pairs an order with an optional brand image, defaulting to an empty Order.
 */
package com.telvavik.deliveryguru.entity

import com.telvavik.deliveryguru.data.api.models.Order

data class UiOrder(val order: Order = Order(), val brandImage: String? = null)
