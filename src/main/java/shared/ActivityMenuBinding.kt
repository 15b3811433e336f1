package shared

import android.widget.RelativeLayout
import bindings.ToolbarBinding

/** Binding of activity_menu: the root and its toolbar include; [kind] tells which generated binding this stood for. */
class ActivityMenuBinding(
    val root: RelativeLayout,
    val toolbarLayout: ToolbarBinding,
    val root2: RelativeLayout,
    val kind: Int = 18
)
