package animations

import android.view.animation.Animation
import io.reactivex.rxjava3.functions.Consumer

/** Passes the end of an animation to onEnd (an ActionConsumer). */
class SimpleAnimationListener(val onEnd: Any) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) = Unit

    override fun onAnimationRepeat(animation: Animation) = Unit

    @Suppress("UNCHECKED_CAST")
    override fun onAnimationEnd(animation: Animation) {
        (onEnd as Consumer<Any?>).accept(animation)
    }
}
