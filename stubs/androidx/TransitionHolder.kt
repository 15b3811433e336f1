// Stand-in for androidx.fragment's transition implementation holder (renamed internal): no platform transition is used.
package transition

import android.transition.Transition

object TransitionHolder {
    @JvmField
    val none: Transition? = null
}
