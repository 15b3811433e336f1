/*
 * Shows products in a horizontally scrolling RecyclerView inside a FrameLayout that starts hidden.
 * setListener stores the listener and asks it to load products into this view. The products then
 * arrive through setProducts, which swaps the list, sets the visibility and redraws every row.
 * Each bound row forwards its add action to whichever listener is current.
 */
package com.telvavik.deliveryguru.ui.cart.recommended

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.OwnerCallback
import cartscreen.RecommendedListener
import model.Product
import recommended.RecommendedItemViewHolder

/** Products suggested for the cart, in a horizontal strip that hides while there are none. */
class RecommendedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var listener: RecommendedListener? = null
    private var products: List<Product> = emptyList()
    /**
     * Reads the products field on every call, so replacing the list in setProducts is enough once
     * notifyDataSetChanged runs.
     */
    private val adapter = object : RecyclerView.Adapter<RecommendedItemViewHolder>() {
        override fun getItemCount() = products.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RecommendedItemViewHolder(LinearLayout(parent.context), OwnerCallback(28, this@RecommendedView))

        // The listener is looked up at click time, so clicks do nothing while none is set.
        override fun onBindViewHolder(holder: RecommendedItemViewHolder, position: Int) =
            holder.bind(products[position]) { listener?.onAddRecommended(it) }
    }

    init {
        visibility = GONE
        addView(RecyclerView(context).also {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = adapter
        })
    }

    /** The listener also supplies the products. */
    fun setListener(listener: RecommendedListener) {
        this.listener = listener
        listener.loadRecommended(this)
    }

    fun setProducts(products: List<Product>) {
        this.products = products
        visibility = if (products.isEmpty()) GONE else VISIBLE
        adapter.notifyDataSetChanged()
    }
}
