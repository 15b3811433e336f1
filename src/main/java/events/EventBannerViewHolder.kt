/*
 * Builds a vertical LinearLayout in code that holds a centre-cropped image and a RowsAdapter text
 * row. On bind it loads the event picture with Glide and sets the title and the tap handler.
 */
package events

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import adapters.RowsAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.events.Event
import renvetro.ClickDispatcher

/** The first event, shown large with its picture; a tap opens it through [listener] (ClickDispatcher kind 4). */
class EventBannerViewHolder(parent: ViewGroup, val listener: Any) : RecyclerView.ViewHolder(LinearLayout(parent.context).apply {
    orientation = LinearLayout.VERTICAL
    layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
}) {
    private val image = ImageView(parent.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val title = RowsAdapter.textRow(parent)

    // The image fills the width and is 400 pixels high, not 400 dp; the title row goes below it.
    init {
        (itemView as LinearLayout).addView(image, MATCH_PARENT, 400)
        (itemView as LinearLayout).addView(title)
    }

    fun bind(event: Event) {
        Glide.with(itemView).load(event.image).placeholder(R.drawable.placeholder).into(image)
        title.text = event.title
        // Each bind sets a new listener that replaces the old one, so a recycled holder opens the
        // event it now shows.
        itemView.setOnClickListener(ClickDispatcher(this, 4, event))
    }
}
