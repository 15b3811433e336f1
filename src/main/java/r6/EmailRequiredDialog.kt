/*
 * Shows an e-mail field in an alert dialog. OK trims the input and checks it against Android's
 * e-mail pattern. A match fetches the profile and saves it back with the new e-mail and every
 * other field unchanged. On success, the host is marked as having an e-mail and submitSelection
 * runs with its pendingFinish; a failed request shows the host's error toast. Cancel does nothing.
 */
package r6

import android.app.Dialog
import android.os.Bundle
import android.util.Patterns
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.SaveProfileRequest
import com.telvavik.deliveryguru.ui.checkout.paymentmethod.PaymentMethodActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Asks for the e-mail a payment method needs. A valid address is saved to the profile, and the
 * screen then saves its selection as it was asked to; an invalid one saves nothing.
 */
class EmailRequiredDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext()).apply { setHint(R.string.edit_profile_email) }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.pay_email_required_title)
            .setMessage(R.string.auth_payment_email_hint)
            .setView(input)
            .setNegativeButton(R.string.s_cancel, null)
            .setPositiveButton(R.string.ok) { _, _ -> saveEmail(requireActivity() as PaymentMethodActivity, input.text.toString().trim()) }
            .create()
    }

    private fun saveEmail(screen: PaymentMethodActivity, email: String) {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(screen, R.string.bg_profile_address_invalid_email, Toast.LENGTH_SHORT).show()
            return
        }
        val api = App.instance.appComponent.api
        // The profile is read just before saving, so the request carries the current name,
        // birthday, gender and subscription flags.
        api.profile().flatMap {
            api.saveProfile(SaveProfileRequest(it.name, email, it.birthday, it.gender, it.emailSubscriptionEnabled, it.smsSubscriptionEnabled))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            screen.hasEmail = true
            screen.submitSelection(screen.pendingFinish)
        }, { screen.showErrorToast() })
    }
}
