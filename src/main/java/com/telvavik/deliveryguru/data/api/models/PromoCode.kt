/*
 * A promo code and its status, which defaults to INVALID when absent.
 */
package com.telvavik.deliveryguru.data.api.models

data class PromoCode(val code: String = "", val status: PromoStatus = PromoStatus.INVALID)
