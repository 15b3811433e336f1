/*
 * Dispatches injection by kind when the activity's context becomes available. Kinds other than 19
 * and 24 pass the activity to the app component's general inject, and a kind whose activity is of
 * the wrong type throws on the cast.
 */
package renvetro

import android.content.Context
import androidx.activity.contextaware.OnContextAvailableListener
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.ui.auth.AuthActivity
import com.telvavik.deliveryguru.ui.cards.CardsActivity

/**
 * Injects a screen once its context is available (before onCreate's body runs). 19: AuthActivity,
 * guarded by its own injected flag; 24: CardsActivity, which injects itself.
 */
class ContextAvailableListener(private val activity: Any, private val kind: Int) : OnContextAvailableListener {
    override fun onContextAvailable(context: Context) {
        when (kind) {
            19 -> {
                val auth = activity as AuthActivity
                // The flag keeps repeated context callbacks from injecting AuthActivity more than
                // once.
                if (!auth.injected) {
                    App.instance.appComponent.inject(auth)
                    auth.injected = true
                }
            }
            24 -> (activity as CardsActivity).inject()
            else -> App.instance.appComponent.inject(activity)
        }
    }
}
