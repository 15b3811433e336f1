/*
 * Forwards every LiveData value, null included, to a plain callback.
 */
package telegram

import androidx.lifecycle.Observer

class ObserverAdapter(val callback: (Any?) -> Unit, val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        callback(value)
    }
}
