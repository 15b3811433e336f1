/*
 * Owns a view binding from onCreateView until onDestroyView and injects dependencies on attach.
 * Subclasses build the binding in createBinding and set up their views in the one-argument
 * onViewCreated.
 */
package app.menu

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.telvavik.deliveryguru.App

/** A fragment with a view binding that lives from onCreateView to onDestroyView; fields are injected on attach. */
abstract class BaseFragment<VB : ViewBinding> : Fragment() {

    private var viewBinding: VB? = null

    /**
     * Throws NullPointerException outside the view lifetime, so callbacks that run after
     * onDestroyView must not read it.
     */
    val binding: VB
        get() = viewBinding!!

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    abstract fun onViewCreated(view: View)

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so fields are ready for every later lifecycle
        // callback.
        App.instance.appComponent.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createBinding(inflater, container).also { viewBinding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not hold the destroyed view tree once its view is gone.
        viewBinding = null
    }
}
