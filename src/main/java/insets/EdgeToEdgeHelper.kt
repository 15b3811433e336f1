package insets

import android.content.res.Resources
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.math.roundToInt

/** Pads a screen's root by the system bars it is drawn under; dp to px. */
object EdgeToEdgeHelper {

    /** [consume] stops the insets at [view], so its children are not padded again. */
    fun applyInsets(view: View, consume: Boolean) {
        val left = view.paddingLeft
        val top = view.paddingTop
        val right = view.paddingRight
        val bottom = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom)
            if (consume) WindowInsetsCompat.CONSUMED else insets
        }
        ViewCompat.requestApplyInsets(view)
    }

    fun initWithSystemWindowInsetsPadding(view: View, consume: Boolean) = applyInsets(view, consume)
    fun setup(view: View, consume: Boolean) = applyInsets(view, consume)
    fun apply(view: View, consume: Boolean) = applyInsets(view, consume)
    fun applyPadding(view: View, consume: Boolean) = applyInsets(view, consume)

    fun dpToPx(dp: Int) = dpToPxFloat(dp).roundToInt()
    fun dp(dp: Int) = dpToPx(dp)
    fun dpToPxFloat(dp: Int) = dp * Resources.getSystem().displayMetrics.density
}
