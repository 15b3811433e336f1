/*
 * Inflates activity_drawer and passes its DrawerLayout root, content frame and navigation panel to
 * the constructor, so screens get all three without further lookups.
 */
package com.telvavik.deliveryguru.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.widget.NavigationView

/** Binding of activity_drawer: the drawer, its content frame and the navigation panel. */
class ActivityDrawerBinding(val root: DrawerLayout, val content: FrameLayout, val navigationView: NavigationView) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityDrawerBinding {
            // The cast throws ClassCastException unless the layout's top element is a
            // DrawerLayout.
            val root = inflater.inflate(R.layout.activity_drawer, null, false) as DrawerLayout
            return ActivityDrawerBinding(root, root.findViewById(R.id.drawer_content), root.findViewById(R.id.navigation_view))
        }
    }
}
