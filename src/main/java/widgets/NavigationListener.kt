/*
 * A callback that receives the section of a tapped navigation item.
 */
package widgets

interface NavigationListener {
    fun onNavigationItemClick(section: NavigationSection)
}
