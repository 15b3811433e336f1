// Stand-in for androidx.core's WindowInsetsAnimationCompat owner (renamed internal).
package viewcompat

import androidx.core.view.WindowInsetsAnimationCompat

class ViewAnimatorHolder(val animation: WindowInsetsAnimationCompat)
