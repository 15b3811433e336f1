/*
 * Serves as both a view click listener and a dialog button listener, and both run the same
 * kind-based action, so one instance fits a retry button or an alert button. target must be the
 * kind's activity, and other kinds throw IllegalStateException.
 */
package renvetro

import android.content.DialogInterface
import android.view.View
import com.telvavik.deliveryguru.ui.cards.CardsActivity
import com.telvavik.deliveryguru.ui.restaurants.RestaurantsActivity
import com.telvavik.deliveryguru.ui.webview.WebViewActivity

/** Retry and OK buttons of three screens: 14 reload restaurants, 21 leave the web page, 23 reload cards. */
class DialogClickListener(val kind: Int, val target: Any) : View.OnClickListener, DialogInterface.OnClickListener {
    override fun onClick(v: View?) = run()

    override fun onClick(dialog: DialogInterface?, which: Int) = run()

    private fun run() {
        when (kind) {
            14 -> (target as RestaurantsActivity).presenter.loadRestaurants()
            21 -> (target as WebViewActivity).finish()
            23 -> (target as CardsActivity).presenter.loadCards()
            else -> throw IllegalStateException("No dialog action of kind $kind")
        }
    }
}
