package insets

import android.view.View

fun View.setupEdgeToEdgeInsets(consume: Boolean) = EdgeToEdgeHelper.applyInsets(this, consume)
