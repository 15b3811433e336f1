package bindings

import android.view.View

/** Binding of the telegram wait screen (kind 7): its root and the button. */
class ViewBindingHolder(val root: View, val kind: Int, val content: View)
