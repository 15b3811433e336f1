package helpers

import android.content.Context
import javax.inject.Inject

/** App-level helper injected into the bonus history screen, which does not call it. */
class AppHelper @Inject constructor(val context: Context)
