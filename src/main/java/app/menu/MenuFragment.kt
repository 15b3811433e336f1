/*
 * Displays menu groups in a RecyclerView. onViewCreated sets the toolbar title and a linear layout
 * manager, binds itself to the presenter and then asks it to load. The result comes back through
 * showMenuGroups, which builds the adapter. onDestroyView detaches from the presenter, and tapping
 * the header container goes back.
 */
package app.menu

import Q.ToolbarTitle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.FragmentMenuBinding
import app.links.AppLink
import com.telvavik.deliveryguru.R
import javax.inject.Inject

class MenuFragment : BaseFragment<FragmentMenuBinding>(), MenuView {
    @Inject
    lateinit var appLink: AppLink

    @Inject
    lateinit var presenter: MenuPresenter

    lateinit var layoutManager: LinearLayoutManager

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detach(this)
    }

    override fun onViewCreated(view: View) {
        val toolbar = view.findViewById<View>(R.id.toolbar)
        ToolbarTitle.set(toolbar, getString(R.string.lbl_menu))

        layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.layoutManager = layoutManager

        // Binding must happen before loadMenu because the result callback reads presenter.view as
        // a MenuView.
        presenter.bindView(this)
        presenter.loadMenu()

        (binding.header.container as FrameLayout).setOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
    }

    override fun showMenuGroups(menuGroups: List<MenuBranch>) {
        // Every call replaces any previous adapter. Group ids go through the constructor callback,
        // and branch taps go through onItemClick.
        val groupAdapter = MenuGroupAdapter(menuGroups) { groupId -> appLink.openMenuGroup(groupId) }
        binding.recyclerView.adapter = groupAdapter
        groupAdapter.refresh()
        groupAdapter.onItemClick = { branch -> appLink.openMenuBranch(branch) }
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentMenuBinding {
        return FragmentMenuBinding.inflate(inflater, container, false)
    }
}
