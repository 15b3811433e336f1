/*
 * Schedules runnable five seconds ahead on the main looper; start replaces any pending run and
 * stop cancels it. The page turn and the condition check run inside DispatchTask.
 */
package autoscroll

import android.os.Handler
import android.os.Looper
import androidx.viewpager2.widget.ViewPager2
import app.dispatch.DispatchTask

/** Turns [pager] one page every 5 s while [condition] holds (DispatchTask kind 6). */
class AutoScroller(condition: ScrollCondition, val pager: ViewPager2) {
    /** True while the page change in progress was made by the timer, not by the user. */
    var autoScrolling = false
    val handler = Handler(Looper.getMainLooper())
    val runnable: Runnable = DispatchTask(condition, 6, this)

    init {
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                // A swipe by the user restarts the 5 s wait.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) start()
                // The flag is cleared whenever a scroll settles, whatever started it.
                if (state == ViewPager2.SCROLL_STATE_IDLE) autoScrolling = false
            }
        })
    }

    fun start() {
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 5000)
    }

    fun stop() = handler.removeCallbacks(runnable)
}
