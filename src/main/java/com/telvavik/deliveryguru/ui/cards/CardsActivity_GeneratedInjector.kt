/*
 * Declares one method that receives a CardsActivity so that its members can be injected.
 */
package com.telvavik.deliveryguru.ui.cards

interface CardsActivity_GeneratedInjector {
    fun injectCardsActivity(activity: CardsActivity)
}
