// Stand-in for an unknown library's obfuscated receiver G9.e_2 (MenuFunctionAdapter kind 1): keeps the latest value it is given.
package G9

import X7.d_2

class e_2 {
    @JvmField
    var latest: d_2? = null

    companion object {
        @JvmStatic
        fun X(receiver: e_2, value: d_2): Any? {
            receiver.latest = value
            return Unit
        }
    }
}
