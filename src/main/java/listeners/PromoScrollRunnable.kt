package listeners

import com.telvavik.deliveryguru.ui.cart.CartActivity

/** Kind 21: scrolls the cart so that the promo input sits above the keyboard. */
class PromoScrollRunnable(private val kind: Int, private val activity: CartActivity) : Runnable {
    override fun run() {
        activity.binding.scrollView.smoothScrollTo(0, activity.binding.promoContainer.bottom)
    }
}
