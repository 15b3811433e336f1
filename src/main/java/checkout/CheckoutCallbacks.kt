/*
 * Handles checkout screen input: the people counter, the certificate block's actions and the
 * online payment result. Each one updates AppPreferences or calls the presenter.
 */
package checkout

import android.app.Activity
import com.telvavik.deliveryguru.ui.checkout.CheckoutActivity
import com.telvavik.deliveryguru.utils.AppPreferences
import widgets.CounterButton

/** People count −/+, the certificate block and the online-payment result of the checkout screen. */
class CheckoutCallbacks(private val activity: CheckoutActivity) : CounterButton.Listener {

    /** The count stays within 1..99, the range the buttons are enabled for. */
    override fun onCounterClick(delta: Int) {
        val details = AppPreferences.orderDetails
        // E.g. 99 plus 1 stays 99, and 1 minus 1 stays 1.
        details.peopleCount = (details.peopleCount + delta).coerceIn(1, 99)
        // Written back through the setter so the stored details change.
        AppPreferences.orderDetails = details
        activity.updatePeopleCount(details)
    }

    fun onApplyCertificate(code: String) = activity.presenter.applyCertificate(code)

    fun onRemoveCertificate() = activity.presenter.removeCertificate()

    /** A paid order closes checkout (and with it the cart); otherwise the summary is redrawn. */
    fun onPaymentResult(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK is set before finishing so the caller sees the paid order.
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        } else {
            activity.presenter.refreshSummary()
        }
    }
}
