/*
 * Exposes a send channel of untyped values.
 */
package channels

import kotlinx.coroutines.channels.SendChannel

/** A producer scope a state handler can send to. */
interface ChannelScope {
    val channel: SendChannel<Any?>
}
