/*
 * Keeps the phone field's text prefixed with a plus and passes each prefixed text to the input
 * view's listener, if one is set.
 */
package widgets

import android.text.Editable
import android.text.TextWatcher
import com.telvavik.deliveryguru.ui.widget.PhoneInputView

class PhoneTextWatcher(val view: PhoneInputView) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable) {
        // The number is always international, so a deleted leading "+" is put back.
        if (!s.startsWith("+")) {
            s.insert(0, "+")
            // The insert re-enters this watcher with the prefixed text, and that call does the
            // notifying. Returning here avoids a duplicate notification.
            return
        }
        view.textChangedListener?.onPhoneChanged(s.toString())
    }
}
