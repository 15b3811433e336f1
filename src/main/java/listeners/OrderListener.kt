package listeners

typealias OrderListener = (orderId: Long) -> Unit
