/*
 * Builds a horizontal row of three text views, minus, label and plus, and each reports a fixed
 * delta to a single listener. setCount and setText switch between counter mode and label mode by
 * showing or hiding the side views.
 */
package widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** A "−  count  +" button; with [setText] it is a plain labelled button instead. */
class CounterButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** [delta] is −1 or +1 for the side buttons and 0 for the label. */
    fun interface Listener {
        fun onCounterClick(delta: Int)
    }

    private val minus = TextView(context).apply { text = "−" }
    private val label = TextView(context)
    private val plus = TextView(context).apply { text = "+" }
    private var listener: Listener? = null

    init {
        gravity = Gravity.CENTER
        // This is 12 dp in pixels. For example, at density 2 it gives 24 px of horizontal padding
        // and 12 px of vertical padding.
        val pad = (12 * resources.displayMetrics.density).toInt()
        for ((view, delta) in listOf(minus to -1, label to 0, plus to 1)) {
            view.setPadding(pad, pad / 2, pad, pad / 2)
            // isEnabled is checked at click time, so when setProgress disables the parent, all
            // three parts go silent without each child being disabled.
            view.setOnClickListener { if (isEnabled) listener?.onCounterClick(delta) }
            addView(view)
        }
    }

    fun setText(text: String) {
        label.text = text
        minus.visibility = GONE
        plus.visibility = GONE
    }

    fun setCount(count: Int) {
        label.text = count.toString()
        minus.visibility = VISIBLE
        plus.visibility = VISIBLE
    }

    fun setClickListener(listener: Listener) {
        this.listener = listener
    }

    /** While in progress the button takes no clicks and its label is dimmed. */
    fun setProgress(progress: Boolean, animate: Boolean) {
        isEnabled = !progress
        // A zero duration applies the alpha with no visible animation, and ViewPropertyAnimator
        // starts on its own.
        label.animate().alpha(if (progress) 0.4f else 1f).setDuration(if (animate) 200L else 0L)
    }

    fun setMinusEnabled(enabled: Boolean) {
        minus.isEnabled = enabled
        // A disabled side is dimmed to 0.4, the same level the label gets while in progress.
        minus.alpha = if (enabled) 1f else 0.4f
    }

    fun setPlusEnabled(enabled: Boolean) {
        plus.isEnabled = enabled
        plus.alpha = if (enabled) 1f else 0.4f
    }
}
