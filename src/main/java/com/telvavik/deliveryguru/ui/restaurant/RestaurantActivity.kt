/*
 * Fetches one restaurant by id from the api and shows it as selectable text in a ScrollView, with
 * the restaurant's name as the screen title.
 */
package com.telvavik.deliveryguru.ui.restaurant

import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import base.BaseActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import network.Api

/** One restaurant's page (extra PARAM_RESTAURANT_ID): address, landmark, hours, phone and description. */
class RestaurantActivity : BaseActivity() {
    lateinit var api: Api
    private lateinit var text: TextView
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        text = TextView(this).apply { setPadding(48, 48, 48, 48); setTextIsSelectable(true) }
        setContentView(ScrollView(this).apply { addView(text) })
    }

    override fun loadData() {
        showLoading()
        // On failure, the error is shown with a callback that finishes the activity; loading is
        // hidden in doFinally either way.
        disposables.add(api.restaurant(intent.getLongExtra("PARAM_RESTAURANT_ID", 0)).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).doFinally { hideLoading() }
            .subscribe({ r ->
                title = r.name
                // Null fields are dropped before joining, so each present field is its own
                // paragraph. Example: only an address and a phone give two paragraphs separated by
                // a blank line.
                text.text = listOfNotNull(r.address, r.landmark, r.openingHours, r.phone, r.description).joinToString("\n\n")
            }, { dialogManager.showError(it) { finish() } }))
    }

    override fun onDestroy() {
        // Disposes a pending request, so its callbacks don't reach a destroyed activity.
        disposables.clear()
        super.onDestroy()
    }
}
