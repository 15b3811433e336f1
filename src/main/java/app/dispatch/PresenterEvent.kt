package app.dispatch

/** An event posted to a presenter; [name] tells which. */
open class PresenterEvent(val name: String)
