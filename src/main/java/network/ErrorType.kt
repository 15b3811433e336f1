/*
 * Names every kind of server or connection failure the app tells apart; an ApiException carries
 * one, read by name from the error body's type field.
 */
package network

/**
 * Cart and checkout branch on [ordinal] and the server sends constant names, so the order is
 * frozen: never insert, remove or reorder constants.
 */
enum class ErrorType {
    /**
     * Ordinal 0, and the fallback that of returns.
     */
    UNKNOWN_ERROR,
    SERVER_ERROR,
    UNAUTHORIZED,
    FORBIDDEN,
    NOT_FOUND,
    VALIDATION_ERROR,
    ALREADY_SENT,
    INVALID_CODE,
    CODE_EXPIRED,
    TOO_MANY_ATTEMPTS,
    CUSTOMER_BLOCKED,
    INVALID_PHONE,
    CART_CHANGED,
    NO_INTERNET_CONNECTION,
    TIMEOUT,
    SERVICE_UNAVAILABLE,
    PRICES_CHANGED,
    PROMO_CODE_INVALID,
    ORDER_ALREADY_EXISTS,
    CLOSED,
    INCORRECT_DESIRED_AT,
    ADDRESS_OUT_OF_ZONE,
    MIN_ORDER_PRICE,
    PAYMENT_METHOD_UNAVAILABLE,
    ITEMS_UNAVAILABLE,
    REGION_CHANGED,
    DELIVERY_UNAVAILABLE,
    PAYMENT_FAILED,
    CERTIFICATE_INVALID,
    ORDER_REJECTED,
    CERTIFICATE_BOUND,
    SBP_BINDING_INVALID,
    BRAND_UNAVAILABLE,
    PICKUP_UNAVAILABLE,
    PROMO_CODE_LIMIT,
    MENU_CHANGED,
    RATE_LIMITED;

    /**
     * Names must match exactly, case included, so "prices_changed" and null both give
     * UNKNOWN_ERROR.
     */
    companion object {
        /** Unknown or missing names from the server become [UNKNOWN_ERROR]. */
        fun of(name: String?): ErrorType = values().firstOrNull { it.name == name } ?: UNKNOWN_ERROR
    }
}
