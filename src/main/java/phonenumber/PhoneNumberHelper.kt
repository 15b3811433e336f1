package phonenumber

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

class PhoneNumberHelper private constructor(private val util: PhoneNumberUtil) {
    fun getCountryCode(region: String): Int = util.getCountryCodeForRegion(region)

    /** No default region: the text carries its own "+<country code>". Throws NumberParseException. */
    fun parse(s: String): Phonenumber.PhoneNumber = util.parse(s, null)

    fun isValid(number: Phonenumber.PhoneNumber): Boolean = util.isValidNumber(number)

    companion object {
        private val shared by lazy { PhoneNumberHelper(PhoneNumberUtil.getInstance()) }

        fun getInstance(): PhoneNumberHelper = shared
    }
}
