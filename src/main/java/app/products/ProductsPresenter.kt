/*
 * Holds only a nullable reference to the view that product rows are refreshed on.
 */
package app.products

/** Refreshes product rows whose cart state changed (MenuFunctionAdapter kind 4). */
class ProductsPresenter {
    var view: ProductsView? = null
}
