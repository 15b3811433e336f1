package listeners

import com.telvavik.deliveryguru.ui.cart.CartActivity

/** Kind 21: scrolls the cart so that the promo input sits above the keyboard. */
class PromoScrollRunnable(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        val activity = target as CartActivity
        activity.binding.scrollView.smoothScrollTo(0, activity.binding.promoContainer.bottom)
    }
}
