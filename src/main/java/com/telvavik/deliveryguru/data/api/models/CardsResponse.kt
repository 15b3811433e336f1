package com.telvavik.deliveryguru.data.api.models

/** Saved bank cards and SBP bindings. */
data class CardsResponse(
    val cards: List<PaymentBinding> = emptyList(),
    val sbpBindings: List<PaymentBinding> = emptyList(),
)
