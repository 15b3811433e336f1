// Stand-in for androidx.core's ResourcesCompat font callback (renamed internal).
package fonts

import android.graphics.Typeface

fun interface FontTarget {
    fun applyTypeface(typeface: Typeface)
}
