package holders

import android.content.Context

/** The owner of a list whose rows only need a context to open screens from. */
open class ContextHolder(val context: Context)
