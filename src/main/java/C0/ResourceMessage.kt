package C0

/** The texts of a remove confirmation: its message and its cancel button. */
data class ResourceMessage(val messageRes: Int, val cancelRes: Int)
