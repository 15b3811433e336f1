package com.telvavik.deliveryguru.data.api.models

/** A saved card or SBP binding; [bindingId] is set for SBP. */
data class PaymentBinding(val id: String = "", val label: String = "", val bindingId: String? = null)
