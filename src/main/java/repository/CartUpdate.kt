package repository

/** A change to the cart's promo codes: kind 0 removes [code], kind 1 adds it. */
class CartUpdate(val code: String, val kind: Int)
