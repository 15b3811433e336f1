/*
 * Keeps five untyped slots whose meaning depends on kind; the accessors return or cast a slot. The
 * cast accessors fit kind 9, and on kind 3's slots they throw ClassCastException; kind 3 has no
 * accessor for the fourth slot.
 */
package bindings

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

/**
 * Two merged view bindings: kind 3 the saved-cards screen (recycler, frame, toolbar and empty-state
 * includes), kind 9 a notification row (date, title, message, unread badge, icon).
 */
class ActivityBinding(
    val root: View,
    private val first: Any,
    private val second: Any,
    private val third: Any,
    private val fourth: Any,
    private val fifth: Any,
    val kind: Int,
) {
    val recycler get() = first
    val frame get() = second
    val toolbarBinding get() = third
    val emptyBinding get() = fifth

    val dateView get() = first as AppCompatTextView
    val titleView get() = second as AppCompatTextView
    val messageView get() = third as AppCompatTextView
    val badgeView get() = fourth as AppCompatTextView
    val iconView get() = fifth as AppCompatImageView
}
