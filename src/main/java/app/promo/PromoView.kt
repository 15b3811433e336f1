/*
 * Screen calls for the promo code field: apply a code, report too many codes, and show an error.
 */
package app.promo

interface PromoView {
    fun applyPromo(code: String, usePoints: Boolean)
    fun showMaxPromoCodes(max: Int)
    fun showError(message: String)
}
