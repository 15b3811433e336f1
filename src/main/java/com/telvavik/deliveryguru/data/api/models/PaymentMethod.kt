/*
 * A payment option; type may be absent, and two flags mark online and other methods.
 */
package com.telvavik.deliveryguru.data.api.models

data class PaymentMethod(
    val type: String? = null,
    val name: String = "",
    val isOnlinePayment: Boolean = false,
    val isOther: Boolean = false,
)
