/*
 * Binds one brand card's image, header, name and subtitle views, found once when the binding is
 * built.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.telvavik.deliveryguru.R

/** Binding of item_brand, one brand card. */
class ItemBrandBinding(private val rootView: LinearLayout) : ViewBinding {
    val image: ImageView = rootView.findViewById(R.id.image)
    val imageHeader: TextView = rootView.findViewById(R.id.image_header)
    val name: TextView = rootView.findViewById(R.id.name)
    val subtitle: TextView = rootView.findViewById(R.id.subtitle)

    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemBrandBinding {
            // Inflated without attaching so the parent's layout params apply. The cast holds only
            // while item_brand's root is a LinearLayout.
            val root = inflater.inflate(R.layout.item_brand, parent, false) as LinearLayout
            // Attaching is done by hand afterwards and needs a non-null parent when it is
            // requested.
            if (attachToParent) parent!!.addView(root)
            return ItemBrandBinding(root)
        }
    }
}
