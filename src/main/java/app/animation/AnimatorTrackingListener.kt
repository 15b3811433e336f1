package app.animation

import android.animation.Animator
import android.view.View
import androidx.core.view.WindowInsetsAnimationCompat
import renvetro.DelayedRunnable
import com.telvavik.deliveryguru.utils.ToolbarMessage
import viewcompat.ViewUtils

/**
 * The constructor is private, so each public constructor fixes which kind goes with which owner
 * and target. A mismatched pair throws ClassCastException at the first callback.
 */
class AnimatorTrackingListener private constructor(
    val kind: Int,
    val owner: Any,
    val target: Any,
) : android.animation.AnimatorListenerAdapter() {

    constructor(owner: Any, view: View, kind: Int) : this(kind, owner, view)

    // For kind 0 the owner is the list of running animators and the target the AnimatorHolder.
    constructor(holder: AnimatorHolder, collection: ArrayList<Animator>) : this(0, collection, holder)

    override fun onAnimationStart(animation: Animator) {
        when (kind) {
            // Kind 0 keeps the running animator on the holder until onAnimationEnd removes it.
            0 -> (target as AnimatorHolder).currentAnimators.add(animation)
            else -> super.onAnimationStart(animation)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            // This mirrors onAnimationStart, so the collection and the holder drop the animator
            // together.
            0 -> {
                (owner as ArrayList<Animator>).remove(animation)
                (target as AnimatorHolder).currentAnimators.remove(animation)
            }
            1 -> {
                val insetsAnimation = owner as WindowInsetsAnimationCompat
                // Jumps to the final frame before the view is told the animation ended.
                insetsAnimation.setFraction(1.0f)
                ViewUtils.dispatchAnimationEnd(target as View)
            }
            else -> {
                val message = owner as ToolbarMessage
                val delayMs = message.delayMs
                // A zero delay schedules nothing; otherwise the action is posted on the view
                // delayMs after the end, or kept until it is attached again.
                if (delayMs != 0L) {
                    val delayed = DelayedRunnable(16, message)
                    (target as View).postDelayed(delayed, delayMs)
                }
            }
        }
    }
}
