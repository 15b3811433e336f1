package com.telvavik.deliveryguru.data.api.models

/** Picker index 0 is MALE, so the order is fixed. */
enum class Gender { MALE, FEMALE }
