package P5

import com.telvavik.deliveryguru.data.api.models.ExternalBonusPoints

/** Bonus points (own and external) to write off the order total. */
data class PriceRequest(val points: Float, val externalPoints: ExternalBonusPoints?)
