/*
 * Finds the notifications screen's views by id under its root; the header and own-orders blocks
 * get nested wrappers whose lookups stay inside their own subtree. All fields are non-null, so
 * every id must exist in the layout.
 */
package com.telvavik.deliveryguru.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.telvavik.deliveryguru.R

/** Binding of activity_notifications. */
class ActivityNotificationsBinding(val root: View) {
    class Header(v: View) {
        val toolbar: Toolbar = v.findViewById(R.id.toolbar)
        val foregroundView: View = v.findViewById(R.id.foreground_view)
        val clearButton: View = v.findViewById(R.id.clear_button)
    }

    /**
     * Wraps only the own-orders view; nothing inside it is looked up.
     */
    class OwnOrders(val root: View)

    val header = Header(root.findViewById(R.id.header))
    val ownOrders = OwnOrders(root.findViewById(R.id.own_orders))
    val container: ViewGroup = root.findViewById(R.id.container)
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    val loadingView: View = root.findViewById(R.id.loading_view)
    val stateMessage: TextView = root.findViewById(R.id.state_message)
    val stateButton: AppCompatButton = root.findViewById(R.id.state_button)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityNotificationsBinding(inflater.inflate(R.layout.activity_notifications, null, false))
    }
}
