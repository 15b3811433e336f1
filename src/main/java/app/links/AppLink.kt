/*
 * Sends a chosen menu group to the main menu fragment, found by its tag, and to the activity. Each
 * step is skipped when its receiver is absent or of another type.
 */
package app.links

import androidx.fragment.app.FragmentActivity
import app.menu.MenuBranch
import javax.inject.Inject

/** In-app navigation of the categories overlay: scroll the main menu to a group and close the overlay. */
class AppLink @Inject constructor(private val activity: FragmentActivity) {

    fun openMenuGroup(groupId: Long) {
        (activity.supportFragmentManager.findFragmentByTag("TAG_MENU_FRAGMENT") as? menu.MenuFragment)?.scrollToGroup(groupId)
        (activity as? menu.MenuView)?.onMenuGroupSelected(groupId)
    }

    fun openMenuBranch(branch: MenuBranch) = openMenuGroup(branch.group.id)
}
