package groups

/** A menu-group chip: [value] is the group id handed to the listener. */
data class GroupChip(val value: Any?, val title: String)
