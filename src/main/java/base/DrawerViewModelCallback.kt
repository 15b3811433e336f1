/*
 * Sends a finished result to the screen the view model points at now, after hiding its loading.
 * Kind 0 expects a String, any other kind a Throwable.
 */
package base

/** Result of the support-link request: kind 0 opens the link, kind 1 shows the error. */
class DrawerViewModelCallback(val viewModel: DrawerViewModel, val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // A screen destroyed meanwhile has nothing left to update.
        val view = viewModel.view ?: return
        view.hideLoading()
        if (kind == 0) view.openSupportLink(value as String) else view.showError(value as Throwable)
    }
}
