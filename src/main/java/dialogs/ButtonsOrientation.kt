package dialogs

/** How DialogBuilder lays out its buttons. */
enum class ButtonsOrientation { HORIZONTAL, VERTICAL }
