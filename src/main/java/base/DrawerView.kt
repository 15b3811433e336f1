/*
 * Implemented by DrawerActivity; DrawerViewModelCallback calls it when the request ends.
 */
package base

/** What the drawer's support-link fetch drives on its screen. */
interface DrawerView {
    fun showLoading()
    fun hideLoading()
    fun showError(e: Throwable)
    fun openSupportLink(url: String)
}
