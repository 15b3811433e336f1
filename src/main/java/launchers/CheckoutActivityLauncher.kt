package launchers

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import checkout.CheckoutCallbacks
import com.telvavik.deliveryguru.ui.onlinepayment.OnlinePaymentActivity
import databinding.ActivityCheckoutBinding

/** Starts online payment for a created order; the submit button stays off until the payment screen returns. */
class CheckoutActivityLauncher(
    private val activity: ComponentActivity,
    private val binding: ActivityCheckoutBinding,
    callbacks: CheckoutCallbacks,
) {
    private val launcher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        binding.submitButton.isEnabled = true
        callbacks.onPaymentResult(it.resultCode)
    }

    fun launchOnlinePayment(orderId: Long, paymentType: String?, deliveryTime: Long) {
        binding.submitButton.isEnabled = false
        launcher.launch(
            Intent(activity, OnlinePaymentActivity::class.java)
                .putExtra("PARAM_ORDER_ID", orderId)
                .putExtra("PARAM_PAYMENT_TYPE", paymentType)
                .putExtra("PARAM_DELIVERY_TIME", deliveryTime)
        )
    }
}
