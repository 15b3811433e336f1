// Stand-in for an unknown library's obfuscated gesture handler O1.o_2 (SwipeGestureListener kind 2): the view and its long-click listener.
package O1

import android.view.View

class o_2(@JvmField val h: View) {
    @JvmField
    var q: View.OnLongClickListener? = null
}
