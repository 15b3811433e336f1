/*
 * Flattens branches into one row per top-level group and one per subgroup, and binds each row as a
 * TextView. Rows start empty, so refresh must run after construction and after the branches
 * change.
 */
package app.menu

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import renvetro.ClickDispatcher

/**
 * Category rows: each branch's top-level group (tap → [onItemClick]) followed by its subgroups
 * (tap → ClickDispatcher kind 6 → [onGroupClick]).
 */
class MenuGroupAdapter(
    private val branches: List<MenuBranch>,
    private val onGroupClick: (Long) -> Unit
) : RecyclerView.Adapter<MenuGroupViewHolder>() {

    var onItemClick: ((MenuBranch) -> Unit)? = null

    private val rows = ArrayList<Pair<MenuBranch, Int>>()

    /**
     * For example, branches with 2 and 0 subgroups give rows (b1,-1), (b1,0), (b1,1) and (b2,-1),
     * four in all.
     */
    fun refresh() {
        rows.clear()
        // -1 marks the branch's own row; 0..n its subgroups.
        branches.forEach { branch -> (-1 until branch.subgroups.size).forEach { rows.add(branch to it) } }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MenuGroupViewHolder(parent, onGroupClick)

    override fun onBindViewHolder(holder: MenuGroupViewHolder, position: Int) {
        val (branch, index) = rows[position]
        // A negative index picks the branch's own group. The typeface is set on every bind, so a
        // recycled row never keeps bold from a branch row.
        val group = if (index < 0) branch.group else branch.subgroups[index]
        val title = holder.itemView as TextView
        title.text = group.name
        title.setTypeface(null, if (index < 0) Typeface.BOLD else Typeface.NORMAL)
        // Both paths set a listener, so a recycled row never keeps the other row type's click
        // handler.
        if (index < 0) title.setOnClickListener { onItemClick?.invoke(branch) }
        else title.setOnClickListener(ClickDispatcher(holder, 6, group))
    }

    override fun getItemCount() = rows.size
}
