/*
 * A coroutine body that blinks a code digit cell. It starts visible and flips blinkOn after each
 * redraw and 500 ms wait, for as long as its scope is active.
 */
package widgets

import com.telvavik.deliveryguru.ui.widget.CodeDigitView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Toggles the digit cell's cursor every 500 ms until the job is cancelled. */
class CursorBlink(val view: CodeDigitView, val cont: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        view.blinkOn = true
        while (scope.isActive) {
            // Invalidated before the wait, so each state is drawn for the full half second.
            view.invalidate()
            delay(500)
            view.blinkOn = !view.blinkOn
        }
    }
}
