/*
 * Receives each combined region-and-calculation state from CartOrderPresenter.
 */
package ordermvp

interface CartOrderView {
    fun render(info: CartOrderInfo)
}
