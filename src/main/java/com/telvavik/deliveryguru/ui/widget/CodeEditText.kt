package com.telvavik.deliveryguru.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The SMS-code field of view_sms_code; CodeHolder kind 28 reads and sets its text. */
class CodeEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)
