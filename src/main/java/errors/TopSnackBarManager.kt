/*
 * Adds a TextView with a fixed id to the activity's content frame, pinned to the top, and removes
 * it after a delay. errorMapper, mapper and secondaryText all return the activity's errorMapper.
 */
package errors

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import base.BaseActivity
import com.telvavik.deliveryguru.R

/** A short message bar over the top of the screen; a newer message replaces the shown one. */
class TopSnackBarManager(private val activity: BaseActivity) {

    val errorMapper get() = activity.errorMapper
    val mapper get() = errorMapper
    val secondaryText get() = errorMapper

    /** [durationMs] 0 keeps the bar for the standard 3 seconds. */
    fun show(durationMs: Long, text: String) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // Removing any bar with this id first keeps at most one bar on screen.
        content.findViewById<View>(R.id.top_snack_bar)?.let(content::removeView)
        val bar = TextView(activity)
        bar.id = R.id.top_snack_bar
        bar.text = text
        bar.setPadding(48, 48, 48, 48)
        bar.setBackgroundResource(R.color.message_bar)
        bar.setTextColor(-1)
        content.addView(bar, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.TOP))
        // The delayed removal names this exact bar, so once the bar has been replaced, the call
        // leaves the newer one alone.
        bar.postDelayed({ content.removeView(bar) }, if (durationMs > 0) durationMs else 3000L)
    }
}
