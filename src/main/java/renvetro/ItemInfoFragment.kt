/*
 * Inflates the item info layout, finds the item in the menu repository by EXTRA_ITEM_ID and fills
 * in its name, price, description, thumbnail and composition. If no item is found, the host
 * activity finishes. The add button calls EditModifiersActivity.addDish with a lambda that calls
 * cartManager.addLine for the item, then finishes the activity with RESULT_OK. binding is held
 * only from onViewCreated until onDestroyView.
 */
package renvetro

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import carts.addLine
import com.bumptech.glide.Glide
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.modifiers.EditModifiersActivity
import formatting.PriceFormatter
import kotlin.jvm.internal.Ref

/** A dish's info (argument EXTRA_ITEM_ID, read from the stored menu): picture, texts, composition toggle and add to cart. */
class ItemInfoFragment : Fragment() {
    var binding: Binding? = null

    /**
     * Caches the layout's views by id; each must exist in fragment_item_info, or assigning the
     * null lookup to these non-null fields throws.
     */
    class Binding(root: View) {
        val image: ImageView = root.findViewById(R.id.image)
        val name: TextView = root.findViewById(R.id.name)
        val price: TextView = root.findViewById(R.id.price)
        val description: TextView = root.findViewById(R.id.description)
        val compositionButton: TextView = root.findViewById(R.id.composition_button)
        val compositionView: TextView = root.findViewById(R.id.composition_view)
        val addButton: View = root.findViewById(R.id.add_button)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_item_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = Binding(view).also { binding = it }
        val component = App.instance.appComponent
        val item = component.menuRepositoryHolder.repository.findById(requireArguments().getLong("EXTRA_ITEM_ID"))
            ?: return requireActivity().finish()
        requireActivity().title = item.name
        b.name.text = item.name
        b.price.text = PriceFormatter.format(requireContext(), item.price)
        b.description.text = item.description
        Glide.with(this).load(item.imageThumb).placeholder(R.drawable.placeholder).into(b.image)
        // The tap handler gets the full image when there is one and the thumbnail when imageMain
        // is null.
        b.image.setOnClickListener(ClickDispatcher(this, item.imageMain ?: item.imageThumb))
        b.compositionView.text = item.composition
        // The composition button is hidden when there is no composition text to show.
        b.compositionButton.visibility = if (item.composition.isNullOrEmpty()) View.GONE else View.VISIBLE
        b.compositionButton.setOnClickListener(ClickDispatcher(Ref.BooleanRef(), 0, this))
        b.addButton.setOnClickListener {
            EditModifiersActivity.addDish(requireContext(), item.id, item.modifierGroupIds) { component.cartManager.addLine(item.id, 1, emptyList()) }
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }
    }

    override fun onDestroyView() {
        // Clearing binding here drops the references to the destroyed views.
        binding = null
        super.onDestroyView()
    }
}
