package uibindings

import android.view.View

/** Views of the order button content (kind 20). */
class CartOrderButtonBinding(val root: View, val primaryText: View, val secondaryText: View, val kind: Int)
