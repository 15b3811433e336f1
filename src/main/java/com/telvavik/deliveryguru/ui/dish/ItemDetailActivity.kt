/*
 * Hosts one fragment in a FrameLayout built in code and passes it the dish id from itemId();
 * subclasses override itemId() to find the id elsewhere. newIntent builds the starting intent with
 * the id and title.
 */
package com.telvavik.deliveryguru.ui.dish

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import base.BaseActivity
import com.telvavik.deliveryguru.R
import renvetro.ItemInfoFragment

/** A dish's detail screen: ItemInfoFragment in flMain, which the full-screen picture replaces. */
open class ItemDetailActivity : BaseActivity() {

    open fun itemId(): Long = intent.getLongExtra("EXTRA_ITEM_ID", 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.flMain })
        intent.getStringExtra("EXTRA_TITLE")?.let { title = it }
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // the one already added, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = ItemInfoFragment()
            fragment.arguments = Bundle().apply { putLong("EXTRA_ITEM_ID", itemId()) }
            supportFragmentManager.beginTransaction().add(R.id.flMain, fragment).commit()
        }
    }

    companion object {
        fun newIntent(context: Context, itemId: Long, title: String?): Intent =
            Intent(context, ItemDetailActivity::class.java).putExtra("EXTRA_ITEM_ID", itemId)
                .putExtra("EXTRA_SINGLE_ITEM", true).putExtra("EXTRA_TITLE", title)
    }
}
