/*
 * Lets the keyboard's action key submit the promo code.
 */
package cartscreen

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.telvavik.deliveryguru.ui.cart.CartActivity

/** The keyboard's done, go and send actions apply the promo code like the apply button. */
class PromoEditorActionListener(private val activity: CartActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returning false lets other actions keep their default handling.
        if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_GO && actionId != EditorInfo.IME_ACTION_SEND) return false
        // Set before applying, so the render that follows scrolls the promo input into view.
        activity.pendingScroll = true
        CartClickListener.applyPromo(activity)
        return true
    }
}
