/*
 * Wraps the root of a shared include and looks its child views up by id on every access instead of
 * caching them. The factories differ only in which view becomes titleView, and for the toolbar
 * that view is the root itself.
 */
package widgets

import android.view.View
import com.telvavik.deliveryguru.R

/**
 * Bindings of the shared includes: layout_toolbar (the root is the Toolbar, also its title view)
 * and layout_empty_state (empty state and error layout).
 */
class IncludeBinding private constructor(val root: View, val titleView: View) {
    /**
     * toolbar and emptyRoot both return the same root and are named for the two includes.
     */
    val toolbar get() = root
    val emptyRoot get() = root
    val actionView: View get() = root.findViewById(R.id.action_view)
    val iconView: View get() = root.findViewById(R.id.icon_view)
    val emptyImage: View get() = root.findViewById(R.id.empty_image)
    val emptySubtitle: View get() = root.findViewById(R.id.empty_subtitle)

    companion object {
        @JvmStatic
        fun bindToolbar(view: View) = IncludeBinding(view, view)

        @JvmStatic
        fun bindErrorLayout(view: View) = IncludeBinding(view, view.findViewById(R.id.title_view))

        @JvmStatic
        fun bindEmptyState(view: View) = IncludeBinding(view, view.findViewById(R.id.title_view))
    }
}
