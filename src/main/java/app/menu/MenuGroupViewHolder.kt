/*
 * Holds one menu group row, inflated unattached from item_menu_group, together with a listener
 * that takes a Long id.
 */
package app.menu

import android.view.LayoutInflater
import android.view.ViewGroup
import app.list.BaseViewHolder
import com.telvavik.deliveryguru.R

class MenuGroupViewHolder(
    viewGroup: ViewGroup,
    val listener: (Long) -> Unit) : BaseViewHolder(LayoutInflater.from(viewGroup.context)
    .inflate(R.layout.item_menu_group, viewGroup, false))
