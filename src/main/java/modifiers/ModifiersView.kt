/*
 * The modifier screen receives its loaded dish through this one callback.
 */
package modifiers

import base.MvpView
import menu.ModifierMenuItem

interface ModifiersView : MvpView {
    fun onItemSelected(menuItem: ModifierMenuItem)
}
