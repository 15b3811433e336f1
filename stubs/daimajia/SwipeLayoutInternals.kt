// Stand-in for SwipeLayout's private isTouchOnSurface, which SwipeGestureListener calls and the real daimajia SwipeLayout keeps private.
package editprofile.callbacks

import android.graphics.Rect
import android.view.MotionEvent
import com.daimajia.swipe.SwipeLayout

/** True when [e] falls on the surface view (the part that slides). */
internal fun SwipeLayout.isTouchOnSurface(e: MotionEvent): Boolean {
    val surface = surfaceView ?: return false
    val hit = Rect()
    surface.getHitRect(hit)
    return hit.contains(e.x.toInt(), e.y.toInt())
}
