// Stand-in for androidx.transition's list of running animators (renamed internal).
package animcollections

import android.animation.Animator

class AnimatorCollection : ArrayList<Animator>()
