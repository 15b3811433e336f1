/*
 * Asks the screen to redraw the row of one product, given its id.
 */
package app.products

interface ProductsView {
    fun updateProduct(id: Long)
}
