// Stand-in for androidx.transition's per-transition animator tracking (renamed internal).
package app.animation

import android.animation.Animator

class AnimatorHolder {
    val currentAnimators: MutableCollection<Animator> = ArrayList()
}
