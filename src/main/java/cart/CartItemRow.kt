package cart

import android.view.View

/** A cart row as a click source: its view gives the context to navigate from. */
class CartItemRow(val navigator: View)
