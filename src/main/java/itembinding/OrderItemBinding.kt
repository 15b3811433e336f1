package itembinding

import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.daimajia.swipe.SwipeLayout

/** Binding of item_order; the views come in id order, as OrderViewHolder looks them up. */
class OrderItemBinding(
    val root: LinearLayout,
    val brandImage: AppCompatImageView,
    val contentLayout: ConstraintLayout,
    val discount: TextView,
    val number: TextView,
    val paymentType: TextView,
    val removeButton: LinearLayout,
    val deliveryType: TextView,
    val status: TextView,
    val swipeLayout: SwipeLayout,
    val createdAt: TextView,
    val price: TextView,
)
