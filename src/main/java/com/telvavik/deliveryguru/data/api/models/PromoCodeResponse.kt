/*
 * Wraps one promo code; a missing field gives an empty INVALID code.
 */
package com.telvavik.deliveryguru.data.api.models

data class PromoCodeResponse(val promoCode: PromoCode = PromoCode())
