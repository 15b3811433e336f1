package insets

import android.view.View

fun View.setupEdgetoEdgeInsets(consume: Boolean) = EdgeToEdgeHelper.applyInsets(this, consume)
