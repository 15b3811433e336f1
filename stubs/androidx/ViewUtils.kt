// Stand-in for androidx.core's view animation helpers (renamed internal).
package viewcompat

import android.view.View
import android.view.ViewGroup

object ViewUtils {
    /** Ends the running view animations of [view] and its descendants, so their end listeners run. */
    fun dispatchAnimationEnd(view: View) {
        view.clearAnimation()
        if (view is ViewGroup) for (i in 0 until view.childCount) dispatchAnimationEnd(view.getChildAt(i))
    }
}
