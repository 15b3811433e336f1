/*
 * Common parent for the list's view holders; it adds nothing to RecyclerView.ViewHolder.
 */
package app.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
