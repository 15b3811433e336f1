/*
 * One View.OnClickListener for several screens, chosen by kind. target must be the activity that
 * kind expects, or the cast throws, and an unknown kind throws IllegalStateException on click.
 */
package renvetro

import android.app.Activity
import android.view.View
import com.telvavik.deliveryguru.ui.auth.TelegramAuthActivity
import com.telvavik.deliveryguru.ui.bonuspoints.BonusPointsHistoryActivity
import com.telvavik.deliveryguru.ui.cards.CardsActivity

/** 14 cancels Telegram sign-in, 17 retries the bonus history, 19 leaves the cards screen. */
class ClickListener(val kind: Int, val target: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            14 -> (target as TelegramAuthActivity).run {
                // The cancel result is set before finish so the calling screen receives it.
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            17 -> (target as BonusPointsHistoryActivity).run {
                viewStateManager.showLoading(false)
                presenter.loadNextPage()
            }
            19 -> (target as CardsActivity).finish()
            else -> throw IllegalStateException("No click action of kind $kind")
        }
    }
}
