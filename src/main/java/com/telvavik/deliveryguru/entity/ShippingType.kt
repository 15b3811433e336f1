package com.telvavik.deliveryguru.entity

/** Exactly these two: callers' `when`s over it are exhaustive. */
enum class ShippingType { DELIVERY, PICKUP }
