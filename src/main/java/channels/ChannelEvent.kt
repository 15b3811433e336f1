package channels

/** An event a screen's state handler forwards into a channel. */
interface ChannelEvent
