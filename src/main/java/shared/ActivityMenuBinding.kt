package shared

import android.widget.RelativeLayout
import bindings.ToolbarBinding

/** Binding of activity_menu: the root and its toolbar include. */
class ActivityMenuBinding(
    val root: RelativeLayout,
    val toolbarLayout: ToolbarBinding,
)
