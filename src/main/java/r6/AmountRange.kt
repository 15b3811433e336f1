package r6

/** Two neighbouring banknotes: once the total reaches [from], change is offered from [to] only. */
data class AmountRange(val from: Int, val to: Int)
