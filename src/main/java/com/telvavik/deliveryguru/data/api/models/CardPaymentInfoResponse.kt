/*
 * Holds the card payment form address, read from the JSON key form_url.
 */
package com.telvavik.deliveryguru.data.api.models

import com.google.gson.annotations.SerializedName

data class CardPaymentInfoResponse(@SerializedName("form_url") val formUrl: String? = null)
