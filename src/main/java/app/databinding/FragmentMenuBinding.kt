/*
 * Looks up the overlay's list and header views once, when the binding is built from an inflated
 * fragment_menu root.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.telvavik.deliveryguru.R

/** Binding of fragment_menu (the categories overlay). */
class FragmentMenuBinding(private val rootView: View) : ViewBinding {
    class Header(val container: FrameLayout)

    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)
    val header = Header(rootView.findViewById(R.id.header))

    override fun getRoot() = rootView

    companion object {
        /**
         * Inflation never attaches, so the parent only supplies layout params. With attachToParent
         * the view is added afterwards, and a non-null parent is then required.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentMenuBinding(inflater.inflate(R.layout.fragment_menu, parent, false).also { if (attachToParent) parent!!.addView(it) })
    }
}
