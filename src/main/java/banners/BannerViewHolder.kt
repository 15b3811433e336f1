/*
 * Builds a full-size, centre-cropped ImageView in code for each banner page, with no layout file.
 * bind loads the image through Glide, showing a placeholder until it arrives.
 */
package banners

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import callbacks.OwnerCallback
import com.bumptech.glide.Glide
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.entity.Banner
import renvetro.ClickDispatcher

/** One banner page; a tap goes to ClickDispatcher kind 10 with the block as [listener]'s owner. */
class BannerViewHolder(parent: ViewGroup, val listener: OwnerCallback) : RecyclerView.ViewHolder(ImageView(parent.context).apply {
    layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, MATCH_PARENT)
    scaleType = ImageView.ScaleType.CENTER_CROP
}) {
    fun bind(banner: Banner) {
        Glide.with(itemView).load(banner.image).placeholder(R.drawable.placeholder).into(itemView as ImageView)
        // A new listener is set on every bind, so a recycled page always dispatches its current
        // banner.
        itemView.setOnClickListener(ClickDispatcher(this, 10, banner))
    }
}
