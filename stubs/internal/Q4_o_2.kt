// Stand-in for an unknown library's obfuscated double-tap state Q4.o_2 (SwipeGestureListener kind 3): whether a double tap began, and where.
package Q4

import android.graphics.PointF

class o_2 {
    @JvmField
    var w: Boolean = false

    @JvmField
    var x: PointF? = null
}
