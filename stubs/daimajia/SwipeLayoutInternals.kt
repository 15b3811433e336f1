// Stand-in for the obfuscated SwipeLayout members SwipeGestureListener calls (n = clickToClose, h = isTouchOnSurface, b = close), which the real daimajia SwipeLayout lacks.
package editprofile.callbacks

import android.graphics.Rect
import android.view.MotionEvent
import com.daimajia.swipe.SwipeLayout

internal val SwipeLayout.n: Boolean
    get() = isClickToClose

/** True when [e] falls on the surface view (the part that slides). */
internal fun SwipeLayout.h(e: MotionEvent): Boolean {
    val surface = surfaceView ?: return false
    val hit = Rect()
    surface.getHitRect(hit)
    return hit.contains(e.x.toInt(), e.y.toInt())
}

internal fun SwipeLayout.b(smooth: Boolean, notify: Boolean) = close(smooth, notify)
