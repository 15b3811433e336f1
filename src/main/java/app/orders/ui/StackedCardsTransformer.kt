/*
 * Shrinks and fades pages by their distance from the centre page.
 */
package app.orders.ui

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.min

/** Stacks the prompt's order cards: the cards beside the current one are smaller and dimmed. */
class StackedCardsTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // The offset is capped at 1. A centred page (0) is full size, one at 0.5 is 95% height and
        // 85% alpha, and one at 1 or beyond is 90% height and 70% alpha.
        val offset = min(1f, abs(position))
        page.scaleY = 1f - 0.1f * offset
        page.alpha = 1f - 0.3f * offset
    }
}
