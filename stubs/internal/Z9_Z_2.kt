// Stand-in for an unknown library's obfuscated error sink z9.Z_2 (MenuFunctionAdapter's last kind): logs the error.
package z9

import android.util.Log

class Z_2(private val tag: String) {
    fun j(error: Throwable) {
        Log.e(tag, error.message, error)
    }
}
