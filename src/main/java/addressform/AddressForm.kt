/*
 * Holds the address form's views and exposes the typed fields as trimmed text. The confirm button
 * starts disabled, and bind enables it once an address snapshot is shown. bind hides the progress
 * ring and writes the address line. It clears the flat, porch, floor and intercom fields unless
 * userEdited is set.
 */
package addressform

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import com.telvavik.deliveryguru.ui.widget.ProgressRingView

/** The address form of the picker's bottom sheet: the geocoded line plus the fields the user types. */
class AddressForm(
    val addressContainer: View,
    val tvAddress: TextView,
    val progressView: ProgressRingView,
    val confirmButton: Button,
    val inputFlat: EditText,
    val inputPorch: EditText,
    val inputFloor: EditText,
    val inputIntercom: EditText,
    val inputComment: EditText
) {
    /** True once the form holds text the user chose; a new address then keeps the typed fields. */
    var userEdited = false

    /**
     * The getters read current text on each call and trim it, so spaces alone read as empty.
     */
    val flat get() = inputFlat.text.toString().trim()
    val porch get() = inputPorch.text.toString().trim()
    val floor get() = inputFloor.text.toString().trim()
    val intercom get() = inputIntercom.text.toString().trim()
    val comment get() = inputComment.text.toString().trim()

    init {
        // Nothing can be confirmed until an address has arrived.
        confirmButton.isEnabled = false
    }

    fun bind(address: AddressSnapshot) {
        tvAddress.text = address.line()
        progressView.isVisible = false
        confirmButton.isEnabled = true
        // The comment field is never cleared here, even for a new address.
        if (!userEdited) listOf(inputFlat, inputPorch, inputFloor, inputIntercom).forEach { it.text = null }
    }
}
