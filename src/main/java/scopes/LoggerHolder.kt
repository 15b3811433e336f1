package scopes

import kotlinx.coroutines.Dispatchers

/** Receiver of CodeDigitView's init block: the context its cursor coroutines run on. */
object LoggerHolder {
    val defaultContext: Any get() = Dispatchers.Main
}
