/*
 * Takes the order total from CartManager's current calculation and subtracts the requested points
 * from it.
 */
package pricing

import P5.PriceRequest
import cart.CartManager
import java.math.BigDecimal
import javax.inject.Inject

/** Order prices for the payment method screen, from the cart's current calculation. */
class PriceCalculator @Inject constructor(private val cartManager: CartManager) {

    /** [total] is the order's price, [amount] what is left for the payment method once points are written off. */
    data class Result(val total: BigDecimal, val amount: BigDecimal)

    fun currentResult() = cartManager.currentCalculation()

    fun calculate(request: PriceRequest): Result {
        val total = currentResult().total
        /**
         * The points sum is a Float, converted through toString; for example, 100 plus 50.5 gives
         * 150.5, and against a total of 120 the amount is 0, never negative.
         */
        val points = BigDecimal((request.points + (request.externalPoints?.points ?: 0f)).toString())
        return Result(total, total.subtract(points).max(BigDecimal.ZERO))
    }
}
