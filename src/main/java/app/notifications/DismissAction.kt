package app.notifications

import io.reactivex.rxjava3.disposables.Disposable

/** A dialog button that only closes its dialog; the dialog closes itself before any action runs. */
class DismissAction(val kind: Int = 9) : () -> Unit {
    override fun invoke() = Unit

    /** Used as a value, it is the already-disposed handle a screen holds before it subscribes. */
    companion object : Disposable by Disposable.disposed()
}
