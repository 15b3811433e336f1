/*
 * Resets the controller's code holder when the animator ends; kind is stored but not read here.
 */
package callbacks

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import authflow.CodeViewController

/** Kind 8: the wrong-code shake has ended, so the entered code is cleared. */
class AnimatorEndListener(val kind: Int, val controller: CodeViewController) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        controller.codeHolder.reset()
    }
}
