/*
 * Declares one method that receives a MenuActivity so that its members can be injected.
 */
package com.telvavik.deliveryguru.ui.menu

interface MenuActivity_GeneratedInjector {
    fun injectMenuActivity(activity: MenuActivity)
}
