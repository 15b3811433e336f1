/*
 * Runs its action on tap. updateDrawState does not call super, so ClickableSpan's default link
 * colour is skipped and only the underline is set.
 */
package authflow

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/** Only makes the range clickable: colour and underline come from the spans beside it. */
class ClickableLinkSpan(val action: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) {
        action()
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = true
    }
}
