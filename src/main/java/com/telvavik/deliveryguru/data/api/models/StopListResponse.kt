package com.telvavik.deliveryguru.data.api.models

/** Menu items and modifiers that cannot be ordered right now. */
data class StopListResponse(val items: List<Long> = emptyList(), val modifiers: List<Long> = emptyList())
