/*
 * Shows a temporary hint under the anchor view. show() builds a padded TextView from message and
 * iconRes, adds it to the activity's content frame with its top margin at the anchor's bottom, and
 * fades it in. The hint field holds that view until hide() removes it and clears the field; hide()
 * then calls listener. Set message, iconRes, delayMs and listener before show(), which reads them
 * only once.
 */
package com.telvavik.deliveryguru.utils

import android.animation.ObjectAnimator
import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.animation.AnimatorTrackingListener
import com.telvavik.deliveryguru.R
import insets.EdgeToEdgeHelper

/** A hint shown just below [anchor] (the toolbar) that fades in and hides itself after [delayMs]. */
class ToolbarMessage(val activity: Activity, val anchor: View) {
    var message: String? = null
    /**
     * Alias of message: reads and writes go to the same field.
     */
    var text by this::message
    var iconRes = 0

    /** Called when the hint hides. */
    var listener: (() -> Unit)? = null
    /**
     * Milliseconds the hint stays after its fade-in; the default is 3 seconds.
     */
    var delayMs = 3000L

    private var hint: TextView? = null

    fun show() {
        // 12 dp in pixels, used both for the padding on every side and for the gap between icon
        // and text.
        val pad = EdgeToEdgeHelper.dpToPx(12)
        val view = TextView(activity).apply {
            text = message
            setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
            compoundDrawablePadding = pad
            setPadding(pad, pad, pad, pad)
            setTextColor(ContextCompat.getColor(activity, R.color.white))
            setBackgroundColor(ContextCompat.getColor(activity, R.color.message_bar))
            // Starts fully transparent; the animator below takes alpha to 1.
            alpha = 0f
        }
        val params = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.TOP)
        // anchor.bottom is read when show() runs; an anchor not yet laid out has bottom 0, which
        // puts the hint at the top of the content frame.
        params.topMargin = anchor.bottom
        activity.findViewById<ViewGroup>(android.R.id.content).addView(view, params)
        hint = view
        // When the fade-in ends, the tracking listener posts the hide delayMs later.
        ObjectAnimator.ofFloat(view, View.ALPHA, 1f).apply {
            addListener(AnimatorTrackingListener(this@ToolbarMessage, view, 2))
            start()
        }
    }

    fun hide() {
        // Returns early when nothing is showing. Because hint is cleared before listener runs,
        // repeated hide() calls invoke listener only once.
        val view = hint ?: return
        hint = null
        (view.parent as? ViewGroup)?.removeView(view)
        listener?.invoke()
    }
}
