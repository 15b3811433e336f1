/*
 * Wires the certificate section of the checkout layout once, in init, and updates it on request.
 * Apply and remove go to CheckoutCallbacks, which forward them to the presenter. Results come back
 * through bind, showMessage and showError. Errors appear inline in certificateError, and dialogs
 * go through the DialogManager.
 */
package checkout

import android.view.View
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.CertificateResponse
import com.telvavik.deliveryguru.entity.OrderDetails
import databinding.ActivityCheckoutBinding
import dialogs.DialogBuilder
import dialogs.DialogManager
import errors.ErrorMessageMapper

/** The gift-certificate block of checkout: code input, the applied certificate (tap removes it) and its errors. */
class CertificateUiHelper(
    private val layout: ActivityCheckoutBinding.Certificate,
    private val dialogManager: DialogManager,
    private val errorMapper: ErrorMessageMapper,
    private val callbacks: CheckoutCallbacks,
) {
    init {
        layout.certificateApply.setOnClickListener {
            val code = layout.certificateInput.text.toString().trim()
            // A blank code is refused here; a wrong one comes back from the server as an error.
            if (code.isEmpty()) showText(layout.root.context.getString(R.string.certificate_empty))
            else callbacks.onApplyCertificate(code)
        }
        layout.certificateApplied.setOnClickListener { callbacks.onRemoveCertificate() }
    }

    fun clearInput() {
        // Also hides any shown error, so a new input does not show an old error.
        layout.certificateInput.text?.clear()
        layout.certificateError.visibility = View.GONE
    }

    fun showMessage(response: CertificateResponse, text: String, onClose: () -> Unit) {
        val dialog = DialogBuilder(layout.root.context)
        dialog.title = response.certificate.code
        dialog.message = text
        // OK runs onClose, so the caller decides what follows the dialog.
        dialog.addButton(R.string.common_ok_text, onClose)
        dialogManager.show(dialog.build())
    }

    /** With a certificate applied the input gives way to the certificate's code and nominal. */
    fun bind(details: OrderDetails) {
        val certificate = details.certificate
        layout.certificateInput.visibility = if (certificate == null) View.VISIBLE else View.GONE
        // The apply button always follows the input's visibility.
        layout.certificateApply.visibility = layout.certificateInput.visibility
        layout.certificateApplied.visibility = if (certificate == null) View.GONE else View.VISIBLE
        // Null when no certificate is applied; the view is hidden then anyway.
        layout.certificateApplied.text = certificate?.let { it.code + " · " + it.nominalText }
    }

    /**
     * The mapper turns the throwable into a displayable message, which goes inline rather than
     * into a dialog.
     */
    fun showError(e: Throwable) = showText(errorMapper.map(e).message.toString())

    private fun showText(text: String) {
        // The inline error stays visible until clearInput hides it.
        layout.certificateError.text = text
        layout.certificateError.visibility = View.VISIBLE
    }
}
