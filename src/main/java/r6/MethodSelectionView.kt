package r6

/** The screen that owns the payment method selections (the payment method screen). */
interface MethodSelectionView
