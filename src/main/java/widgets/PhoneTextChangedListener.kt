/*
 * Receives the whole phone text as a string after edits.
 */
package widgets

interface PhoneTextChangedListener {
    fun onPhoneChanged(text: String)
}
