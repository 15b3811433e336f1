package feedback

/** A feedback reason row; [title] is the row's TextView. */
class ReasonItem(val title: Any)
