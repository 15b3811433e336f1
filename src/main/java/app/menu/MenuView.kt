/*
 * Lets the presenter hand the categories overlay the branches to show.
 */
package app.menu

/** The categories overlay. */
interface MenuView : base.MvpView {
    fun showMenuGroups(menuGroups: List<MenuBranch>)
}
