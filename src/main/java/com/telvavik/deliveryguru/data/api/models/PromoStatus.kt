/*
 * The states of a promo code; INVALID is the model default.
 */
package com.telvavik.deliveryguru.data.api.models

enum class PromoStatus { ACTIVE, EXPIRED, INVALID }
