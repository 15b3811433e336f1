/*
 * Gives every item 8 dp on its left and right and no vertical offset, so adjacent cards sit 16 dp
 * apart.
 */
package decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import dimens.dp

/** Space between the rating prompt's order cards. */
class PagerItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(8.dp, 0, 8.dp, 0)
    }
}
