package bonus

/** Loyalty points at checkout: what may be written off, what the order earns, the balance. */
data class BonusSummary(
    val writeOff: Float = 0f,
    val accrual: Float = 0f,
    val available: Float = 0f,
    val balance: Number = 0f,
    val enabled: Boolean = false,
    val applied: Boolean = false,
)
