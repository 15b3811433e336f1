/*
 * Shows an AlertDialog at once with placeholder text and a close button, then fills in the title
 * and description from an api request started in onCreateDialog.
 */
package eventdetail

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/** An event's details, loaded by the id in argument PARAM_ID. */
class EventDialogFragment : DialogFragment() {
    private val disposables = CompositeDisposable()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireContext()).setTitle("\u2026").setMessage("")
            .setPositiveButton(R.string.action_close, null).create()
        val id = requireArguments().getLong("PARAM_ID")
        // The request runs on the io scheduler and updates the dialog on the main thread; a
        // failure keeps the placeholder title and shows the generic error.
        disposables.add(App.instance.appComponent.api.event(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ dialog.setTitle(it.event.title); dialog.setMessage(it.event.description) },
                { dialog.setMessage(getString(R.string.error_generic)) }))
        return dialog
    }

    override fun onDestroy() {
        // Clearing disposes a pending request, so it cannot update the dialog after the fragment
        // is destroyed.
        disposables.clear()
        super.onDestroy()
    }
}
