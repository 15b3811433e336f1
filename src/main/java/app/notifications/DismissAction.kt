/*
 * Does nothing when invoked; kind defaults to 9 and is not read.
 */
package app.notifications

/** A dialog button that only closes its dialog; the dialog closes itself before any action runs. */
class DismissAction(val kind: Int = 9) : () -> Unit {
    override fun invoke() = Unit
}
