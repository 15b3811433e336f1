package widgets

/** The order is fixed: ClickDispatcher kind 17 branches on the ordinal (3 support link, 5 news, 7 profile, 8 notifications). */
enum class NavigationSection { MENU, ORDERS, RESTAURANTS, DELIVERY_RULES, APP_INFO, NEWS, ACTIONS, PROFILE, NOTIFICATIONS }
