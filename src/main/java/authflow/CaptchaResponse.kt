package authflow

/** Answer of the captcha check: true when a captcha must be solved before a code is sent. */
data class CaptchaResponse(val captchaRequired: Boolean = false)
