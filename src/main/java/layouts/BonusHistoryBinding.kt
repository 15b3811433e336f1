package layouts

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/** Binding of the bonus history layout (kind 3); the fields keep the views as the screen looked them up. */
class BonusHistoryBinding(
    val root: ConstraintLayout,
    val balanceText: View,
    val dateText: View,
    val recyclerView: View,
    val hintsLayout: View,
    val contentLayout: View,
    val errorBinding: Any,
    val rootLayout: View,
    val toolbarBinding: Any,
    val kind: Int,
)
