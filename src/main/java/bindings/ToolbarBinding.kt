package bindings

import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.telvavik.deliveryguru.ui.widget.cartview.CartView

/** The menu toolbar (layout_menu_toolbar); [kind] is not read. */
class ToolbarBinding(
    val root: Toolbar,
    val cartView: CartView,
    val logo: AppCompatImageView,
    val titleLayout: ConstraintLayout,
    val searchTitle: TextView,
    val toolbar: Toolbar,
    val kind: Int = 10
)
