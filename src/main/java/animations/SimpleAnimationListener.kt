/*
 * Runs a callback when an animation ends and ignores the start and repeat events.
 */
package animations

import android.view.animation.Animation
import io.reactivex.rxjava3.functions.Consumer

/**
 * onEnd must be an RxJava Consumer; its type is checked only when the animation ends.
 */
class SimpleAnimationListener(val onEnd: Any) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) = Unit

    override fun onAnimationRepeat(animation: Animation) = Unit

    @Suppress("UNCHECKED_CAST")
    override fun onAnimationEnd(animation: Animation) {
        (onEnd as Consumer<Any?>).accept(animation)
    }
}
