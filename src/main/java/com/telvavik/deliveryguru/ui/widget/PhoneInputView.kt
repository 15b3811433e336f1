package com.telvavik.deliveryguru.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.telvavik.deliveryguru.R
import java.util.Locale
import widgets.PhoneTextChangedListener
import widgets.PhoneTextWatcher

class PhoneInputView(context: Context, attrs: AttributeSet?): FrameLayout(context, attrs, 0) {

    private val phoneUtil = PhoneNumberUtil.getInstance()
    private val phoneEditText: AppCompatEditText
    private var countryPrefix = ""

    var textChangedListener: PhoneTextChangedListener? = null

    val validator get() = phoneUtil

    init {
        inflate(context, R.layout.phone_input, this)
        phoneEditText = findViewById(R.id.phone_input_text)
        // The watcher is added before the prefix is set, so it also sees the initial text.
        phoneEditText.addTextChangedListener(PhoneTextWatcher(this))
        // The default text is a plus sign and the calling code for the device locale's region.
        val country = phoneUtil.getCountryCodeForRegion(Locale.getDefault().country)
        countryPrefix = "+$country"
        phoneEditText.setText(countryPrefix)
    }

    /**
     * Returns the raw field text, including the prefix and whatever the watcher inserted.
     */
    fun getPhoneNumber() = phoneEditText.text.toString()

}
