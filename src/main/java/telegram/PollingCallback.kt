/*
 * Bundles the steps of telegram status polling into one function object, with kind choosing the
 * step and every step acting on the view model.
 */
package telegram

/** 0: a polling tick asks the server; 1: its answer, true ends with success; 2: an error ends with failure. */
class PollingCallback(val vm: TelegramAuthViewModel, val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> return vm.telegramRepository.status()
            // A false answer does nothing, so the state stays pending. Kind 0 returns the
            // repository's status result, and the other kinds return Unit.
            1 -> if (value as Boolean) vm.finish(true)
            else -> vm.finish(false)
        }
        return Unit
    }
}
