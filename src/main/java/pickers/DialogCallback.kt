/*
 * Used as a (Any?) -> Unit row callback. Any kind other than 12 throws IllegalArgumentException
 * when a row is chosen, and the dismissal comes before the action.
 */
package pickers

import addresspicker.AddressPickerAction
import com.google.android.material.bottomsheet.BottomSheetDialog

/** Row choice in a bottom-sheet list; kind 12: close the sheet, then run the action with the item. */
class DialogCallback(
    private val dialog: BottomSheetDialog,
    private val kind: Int,
    private val action: AddressPickerAction
) : (Any?) -> Unit {
    override fun invoke(item: Any?) {
        when (kind) {
            12 -> {
                dialog.dismiss()
                action(item)
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
