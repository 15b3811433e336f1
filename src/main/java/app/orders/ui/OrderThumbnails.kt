/*
 * Fills a container with images for an order's items, showing at most five cells. The container is
 * cleared first, so binding the same view again does not pile up thumbnails. Five or fewer items
 * get one plain thumbnail each. With more, four plain thumbnails are followed by a fifth cell that
 * shows the fifth item's image with a "+N" count of the items after it, and only that cell calls
 * viewReview when clicked.
 */
package app.orders.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.databinding.OrderRemainThumbnailBinding
import com.telvavik.deliveryguru.databinding.OrderThumbnailBinding

object OrderThumbnails {

    @JvmStatic
    fun bindItems(
        view: ViewGroup,
        order: Order,
        viewReview: () -> Unit
    ) {
        view.removeAllViews()
        // Inflates one thumbnail cell into the container and loads the image, showing the
        // placeholder while loading and on error.
        fun addThumbnail(url: String) {
            OrderThumbnailBinding.inflate(
                LayoutInflater.from(view.context),
                view,
                true
            ).run {
                Glide.with(view.context)
                    .load(url)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(root)
            }
        }
        // Exactly five items gives five plain cells and no counter; zero items leaves the
        // container empty.
        if (order.items.size <= 5) {
            order.items.forEach { addThumbnail(it.menuItem.image.thumbUrl) }
        } else {
            order.items
                .take(4)
                .forEach { addThumbnail(it.menuItem.image.thumbUrl) }
            // The fifth slot shows one more image with the count of the items left over
            OrderRemainThumbnailBinding.inflate(
                LayoutInflater.from(view.context),
                view,
                true
            ).run {
                // With 8 items, the cell shows item index 4 and "+3", counting indices 5 to 7.
                tvRemain.text = "+${order.items.size - 5}"
                Glide.with(view.context)
                    .load(order.items[4].menuItem.image.thumbUrl)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(image)
                root.setOnClickListener { viewReview() }
            }
        }
    }
}
