package com.telvavik.deliveryguru.data.api.models

/** Drawer/bottom-bar item ids in display order, e.g. "menu", "orders", "profile". */
data class NavigationJson(val items: List<String>? = null)
