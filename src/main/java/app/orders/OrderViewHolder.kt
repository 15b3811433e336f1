/*
 * Inflates one order row, looks up the child views its binding needs and wires its two click
 * targets. A tap on the content area goes to the listener through ClickDispatcher with code 15 and
 * this holder. A tap on the remove button goes through OrderActionClickListener mode 0, together
 * with the swipe manager that OrdersAdapter shares among all rows. OrdersAdapter creates these
 * holders and assigns item and the view contents on every bind. Brand image visibility is set only
 * once, at creation.
 */
package app.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import callbacks.OwnerCallback as OrderListener
import com.daimajia.swipe.SwipeLayout
import com.telvavik.deliveryguru.entity.UiOrder
import com.telvavik.deliveryguru.ui.widget.styles.StyledImageView
import itembinding.OrderItemBinding
import renvetro.ClickDispatcher as ViewClickListener
import swipemanager.ItemSwipeManager
import androidx.viewbinding.ViewBindings as ViewLookup

/**
 * The row is inflated with attachToRoot false. The parent only supplies layout parameters, and
 * RecyclerView attaches the row itself.
 */
class OrderViewHolder(
    val hideBrandImage: Boolean,
    parent: ViewGroup,
    listener: OrderListener,
    itemRecyclerManager: ItemSwipeManager
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(2131493012, parent, false)
) {
    /**
     * This is set in onBindViewHolder. Reading it before the first bind throws
     * UninitializedPropertyAccessException, and the remove click reads it.
     */
    lateinit var item: UiOrder
    /**
     * Assigned once in init from the looked-up views and read by OrdersAdapter on every bind.
     */
    val binding: OrderItemBinding

    init {
        val view = itemView

        // Every child view of the layout is required; a missing one fails with its resource name.
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val brandImage = ViewLookup.findChildViewById(view, 2131296433) as AppCompatImageView?
            ?: missingView(2131296433)
        val contentLayout = ViewLookup.findChildViewById(view, 2131296556) as ConstraintLayout?
            ?: missingView(2131296556)
        val firstText = ViewLookup.findChildViewById(view, 2131296622) as TextView?
            ?: missingView(2131296622)
        val secondText = ViewLookup.findChildViewById(view, 2131296961) as TextView?
            ?: missingView(2131296961)
        val thirdText = ViewLookup.findChildViewById(view, 2131297037) as TextView?
            ?: missingView(2131297037)
        // This view is only checked for presence and is not kept in the binding.
        ViewLookup.findChildViewById(view, 2131297116) as StyledImageView?
            ?: missingView(2131297116)
        val removeButton = ViewLookup.findChildViewById(view, 2131297117) as LinearLayout?
            ?: missingView(2131297117)
        val fourthText = ViewLookup.findChildViewById(view, 2131297189) as TextView?
            ?: missingView(2131297189)
        val fifthText = ViewLookup.findChildViewById(view, 2131297248) as TextView?
            ?: missingView(2131297248)
        val swipeLayout = ViewLookup.findChildViewById(view, 2131297266) as SwipeLayout?
            ?: missingView(2131297266)
        // Checked for presence only and not stored.
        ViewLookup.findChildViewById(view, 2131297300) as TextView?
            ?: missingView(2131297300)
        val sixthText = ViewLookup.findChildViewById(view, 2131297321) as TextView?
            ?: missingView(2131297321)
        val seventhText = ViewLookup.findChildViewById(view, 2131297331) as TextView?
            ?: missingView(2131297331)
        // Checked for presence only and not stored.
        ViewLookup.findChildViewById(view, 2131297332) as TextView?
            ?: missingView(2131297332)

        // The root view is cast to LinearLayout, so the layout's root must be one or the cast
        // fails.
        binding = OrderItemBinding(
            view as LinearLayout,
            brandImage,
            contentLayout,
            firstText,
            secondText,
            thirdText,
            removeButton,
            fourthText,
            fifthText,
            swipeLayout,
            sixthText,
            seventhText
        )

        // The listener, the code 15 and this holder are handed to ClickDispatcher as they are.
        contentLayout.setOnClickListener(ViewClickListener(listener, 15, this))
        // Mode 0 reads item from this holder at click time, so it acts on the order bound most
        // recently.
        removeButton.setOnClickListener(OrderActionClickListener(listener, this, itemRecyclerManager, 0))

        // OrdersAdapter also skips image loading when hideBrandImage is true, so hidden images are
        // never fetched.
        brandImage.visibility = if (hideBrandImage) View.GONE else View.VISIBLE
    }
}
