package main

import android.content.Context
import android.content.Intent
import com.telvavik.deliveryguru.ui.brands.BrandsActivity
import com.telvavik.deliveryguru.ui.menu.MenuActivity
import com.telvavik.deliveryguru.utils.AppPreferences

/** The main screen: the brand list while several brands exist and none is chosen, else the menu. */
object MainScreen {
    @JvmStatic
    fun intent(context: Context): Intent {
        val brands = AppPreferences.brandsStartup?.brands.orEmpty()
        val chooseBrand = brands.size > 1 && brands.none { it.id == AppPreferences.selectedBrandId }
        return Intent(context, if (chooseBrand) BrandsActivity::class.java else MenuActivity::class.java)
    }
}
