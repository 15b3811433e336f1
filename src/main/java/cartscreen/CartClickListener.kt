/*
 * Routes cart screen clicks by kind. Any kind other than 0 and 1 applies the promo code, and the
 * editor action listener reaches the same path through the companion function.
 */
package cartscreen

import android.view.View
import android.view.inputmethod.InputMethodManager
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.cart.CartActivity

// Clicks of the cart screen; kind 0 = order button, 1 = toolbar navigation, 2 = promo apply.
class CartClickListener(private val activity: CartActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> activity.presenter.validateForCheckout()
            1 -> activity.finish()
            else -> applyPromo(activity)
        }
    }

    companion object {
        /** A blank code never reaches the server; it is answered with an error at once. */
        fun applyPromo(activity: CartActivity) {
            val input = activity.binding.promoInput
            // Surrounding spaces are trimmed, so a code of only spaces counts as blank.
            val code = input.text.toString().trim()
            if (code.isEmpty()) {
                activity.showErrorDialog(activity.getString(R.string.promo_code_empty))
                return
            }
            activity.presenter.applyPromoCode(code)
            // The keyboard is hidden after the request starts; when there is no
            // InputMethodManager, the keyboard just stays open.
            activity.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(input.windowToken, 0)
        }
    }
}
