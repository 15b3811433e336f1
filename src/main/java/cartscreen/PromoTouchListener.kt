/*
 * Marks a pending scroll whenever the promo input is touched.
 */
package cartscreen

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.telvavik.deliveryguru.ui.cart.CartActivity

/** Asks the next cart render to scroll the promo input into view; the touch itself goes on. */
class PromoTouchListener(private val activity: CartActivity) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        activity.pendingScroll = true
        // Returning false leaves the touch to the view, so focus and cursor placement still
        // happen.
        return false
    }
}
