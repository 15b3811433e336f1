/*
 * Handles both outcomes of the menu load. Success resets loading to 0 and passes the branches to
 * the view. Failure logs the throwable and resets loading.
 */
package app.menu

import logging.Logger

class MenuGroupsCallback(val presenter: MenuPresenter, val success: Boolean) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        if (success) {
            presenter.updateLoading(0)
            (presenter.view as MenuView).showMenuGroups(value as List<MenuBranch>)
        } else {
            Logger.error(value as Throwable)
            presenter.updateLoading(0)
        }
    }

}
