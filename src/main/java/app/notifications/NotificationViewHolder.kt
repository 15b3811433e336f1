/*
 * Inflates a notification row into the given parent without attaching it, then binds its child
 * views once, at construction, into the ActivityBinding kept in binding. The lookups run in a
 * fixed order, and the first view that is missing stops construction with an exception.
 */
package app.notifications

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import bindings.ActivityBinding
import callbacks.OwnerCallback as ItemClickListener
import androidx.viewbinding.ViewBindings as ViewFinder

class NotificationViewHolder(
    group: ViewGroup,
    val listener: ItemClickListener,
) : RecyclerView.ViewHolder(
    LayoutInflater.from(group.context)
        .inflate(2131493011, group, false)
) {

    val binding: ActivityBinding = bind(itemView)

    // Если обязательной view нет, бросает исключение с именем её ресурса.
    private fun bind(view: View): ActivityBinding {
        // id always holds the ID of the view looked up next, so a failed lookup reaches the throw
        // below with that view's ID. For example, if the title view is missing, id is 2131296947
        // there.
        var id = 2131296946
        val dateView = ViewFinder.findChildViewById(view, 2131296946) as AppCompatTextView?
        if (dateView != null) {
            id = 2131296947
            val titleView = ViewFinder.findChildViewById(view, 2131296947) as AppCompatTextView?
            if (titleView != null) {
                id = 2131296948
                val messageView = ViewFinder.findChildViewById(view, 2131296948) as AppCompatTextView?
                if (messageView != null) {
                    id = 2131296949
                    val badgeView = ViewFinder.findChildViewById(view, 2131296949) as AppCompatTextView?
                    if (badgeView != null) {
                        id = 2131296950
                        val iconView = ViewFinder.findChildViewById(view, 2131296950) as AppCompatImageView?
                        if (iconView != null) {
                            // Reached only when all five lookups succeed. The root is cast to
                            // ConstraintLayout, so a root of another type fails here with a cast
                            // exception instead of the missing-view error.
                            return ActivityBinding(
                                view as ConstraintLayout,
                                dateView,
                                titleView,
                                messageView,
                                badgeView,
                                iconView,
                                9,
                            )
                        }
                    }
                }
            }
        }
        // Every null in the chain lands here. getResourceName itself throws if the ID is not a
        // known resource.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
