package com.telvavik.deliveryguru.data.api.models

/** An order still in progress, as the main screen's card shows it. */
data class ActiveOrder(val id: Long = 0, val status: String = "")
