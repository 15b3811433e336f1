package ordermvp

/** The component a cart order button injects itself from. */
interface CartOrderComponentOwner
