/*
 * Handles gestures for several targets, chosen by kind. Kind 0 runs a function on a single tap.
 * Kind 1 may close a SwipeLayout on a tap and consumes double taps. Kind 2 forwards long presses
 * and declines flings, and kind 3 sets fields on its target at the start of a double tap. Any
 * gesture a kind does not handle falls back to the SimpleOnGestureListener default. The target
 * must match the type its kind casts to, or the gesture throws ClassCastException.
 */
package editprofile.callbacks

import android.graphics.PointF
import android.view.GestureDetector
import android.view.MotionEvent
import com.daimajia.swipe.SwipeLayout

class SwipeGestureListener(
    val kind: Int,
    val target: Any
) : GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        when (kind) {
            0 -> {
                (target as () -> Unit).invoke()
                // The tap is reported as consumed after the function has run.
                return true
            }
            1 -> {
                val target_ = target as SwipeLayout
                // close(true, true) is called only when the layout closes on a click and the tap
                // falls on its surface. The tap is still not consumed here.
                if (target_.isClickToClose && target_.isTouchOnSurface(e)) {
                    target_.close(true, true)
                }
                return super.onSingleTapUp(e)
            }
            else -> return super.onSingleTapUp(e)
        }
    }

    override fun onDown(e: MotionEvent): Boolean {
        when (kind) {
            // Returning true from onDown makes the detector report the down event as handled, so
            // the view keeps receiving the rest of the gesture and a tap can reach onSingleTapUp.
            0 -> return true
            else -> return super.onDown(e)
        }
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        when (kind) {
            1 -> {
                // Kind 1 consumes every double tap without acting on the SwipeLayout.
                return true
            }
            else -> return super.onDoubleTap(e)
        }
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        when (kind) {
            2 -> {
                target as O1.o_2
                return false
            }
            else -> return super.onFling(e1, e2, velocityX, velocityY)
        }
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        when (kind) {
            3 -> {
                // Fields are set only on the down event of the second tap. Later move and up
                // events of the double tap are still consumed, since true is returned for all of
                // them.
                if (e.actionMasked == MotionEvent.ACTION_DOWN) {
                    val target_ = target as Q4.o_2
                    target_.w = true
                    target_.x = PointF(e.x, e.y)
                }
                return true
            }
            else -> return super.onDoubleTapEvent(e)
        }
    }

    override fun onLongPress(e: MotionEvent) {
        when (kind) {
            2 -> {
                val target_ = target as O1.o_2
                // When q is null the long press does nothing further.
                target_.q?.onLongClick(target_.h)
            }
            else -> super.onLongPress(e)
        }
    }
}
