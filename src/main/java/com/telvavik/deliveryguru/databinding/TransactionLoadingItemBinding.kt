/*
 * Inflates transaction_loading_item with no parent and keeps just the root, which the caller must
 * attach itself.
 */
package com.telvavik.deliveryguru.databinding

import android.view.LayoutInflater
import android.view.View
import com.telvavik.deliveryguru.R

/** Binding of transaction_loading_item, the "notifications are off" row. */
class TransactionLoadingItemBinding(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater) = TransactionLoadingItemBinding(inflater.inflate(R.layout.transaction_loading_item, null, false))
    }
}
