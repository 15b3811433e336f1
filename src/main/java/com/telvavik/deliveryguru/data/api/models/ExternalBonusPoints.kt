package com.telvavik.deliveryguru.data.api.models

/** Points held outside the app's loyalty program, passed through to the price calculation. */
data class ExternalBonusPoints(val points: Float = 0f)
