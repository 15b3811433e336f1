package base

/** Marks a screen or fragment that a presenter drives. */
interface MvpView
