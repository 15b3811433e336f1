/*
 * Builds a star bar, defaulting to 5, and a send button in code. Send posts the rating as an Int
 * for the order argument. On success, it sets a fragment result keyed by TAG with the order id and
 * removes itself from the parent manager. The button stays disabled while the request runs and is
 * enabled again on error, which is shown through the host BaseActivity's dialog manager.
 */
package rating

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RatingBar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import base.BaseActivity
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/** Rates one order (PARAM_ORDER_ID) from 1 to 5; when sent, it reports under [TAG] and closes. */
class RateOrderFragment : Fragment() {
    private var request: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val orderId = requireArguments().getLong("PARAM_ORDER_ID")
        // stepSize 1 keeps the rating whole, so toInt below loses nothing.
        val ratingBar = RatingBar(requireContext()).apply { numStars = 5; stepSize = 1f; rating = 5f }
        val send = Button(requireContext()).apply { setText(R.string.orders_rate) }
        send.setOnClickListener {
            // Disabling the button stops repeated taps from sending more requests before this one
            // ends.
            send.isEnabled = false
            request = App.instance.appComponent.api.rateOrder(orderId, mapOf("rating" to ratingBar.rating.toInt()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    parentFragmentManager.setFragmentResult(TAG, bundleOf("PARAM_ORDER_ID" to orderId))
                    parentFragmentManager.beginTransaction().remove(this).commit()
                }, { e ->
                    send.isEnabled = true
                    (activity as? BaseActivity)?.dialogManager?.showError(e)
                })
        }
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(ratingBar)
            addView(send)
        }
    }

    /**
     * Disposing here drops a pending request, so its callbacks never touch a destroyed view.
     */
    override fun onDestroyView() {
        request?.dispose()
        super.onDestroyView()
    }

    companion object {
        const val TAG = "RateOrderFragment"
    }
}
