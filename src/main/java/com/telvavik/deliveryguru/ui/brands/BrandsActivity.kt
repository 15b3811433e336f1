/*
 * Loads the brands startup, saves it in AppPreferences and resolves the region. It then either
 * opens the brand the intent names or hands a BrandsUiState on for display. The chosen region
 * lives in AppPreferences.geoRegionId: showRegions writes it and reloads, and updateBrands resets
 * it when the stored id is gone. openBrand stores the brand id and starts MenuActivity, and all
 * requests share one CompositeDisposable cleared in onDestroy.
 */
package com.telvavik.deliveryguru.ui.brands

import addresspicker.GeoRegionViewHolder
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.brands.BrandsUiState
import app.databinding.ItemBrandBinding
import app.menu.MenuFunctionAdapter
import banners.BannersBlock
import base.BaseActivity
import brands.BrandItem
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.Brand
import com.telvavik.deliveryguru.data.api.models.GeoRegion
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.ui.menu.MenuActivity
import com.telvavik.deliveryguru.utils.AnalyticsTracker
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.AppSchedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import network.Api
import renvetro.ClickDispatcher

/** Brand choice: brand cards of the current region; a card opens that brand's menu. */
class BrandsActivity : BaseActivity() {
    class Binding(root: View) {
        val toolbar: Toolbar = root.findViewById(R.id.toolbar)
        val regionButton: TextView = root.findViewById(R.id.region_button)
        val subtitle: TextView = root.findViewById(R.id.subtitle)
        val brandsRoot: View = root.findViewById(R.id.brands_root)
        val brandsHeader: View = root.findViewById(R.id.brands_header)
        val brandsContainer: ViewGroup = root.findViewById(R.id.brands_container)
    }

    /**
     * Inner so that cards can reach the activity's layout inflater, Glide scope and click
     * dispatcher.
     */
    inner class BrandsList(val binding: Binding) {
        fun brandSubtitle(brand: Brand) = brand.subtitle.orEmpty()

        fun createBrandCard(brand: Brand, row: ViewGroup, startMarginPx: Int, endMarginPx: Int): View {
            // The cast needs the card's layout params to be LinearLayoutCompat ones; any other
            // type throws ClassCastException.
            val card = ItemBrandBinding.inflate(layoutInflater, row, true)
            (card.root.layoutParams as LinearLayoutCompat.LayoutParams).apply {
                // Zero width with weight 1 shares the row equally: two cards each get half the row
                // width, less their margins.
                width = 0
                weight = 1f
                marginStart = startMarginPx
                marginEnd = endMarginPx
            }
            card.name.text = brand.name
            card.subtitle.text = brandSubtitle(brand)
            card.imageHeader.text = brand.imageHeader
            // The placeholder shows while loading and also replaces a failed image.
            Glide.with(this@BrandsActivity).load(brand.bigImage).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(card.image)
            card.root.setOnClickListener(ClickDispatcher(this@BrandsActivity, 24, BrandItem(brand)))
            return card.root
        }

        /**
         * Runs the same dispatcher as a card tap, with no view passed.
         */
        fun onBrandClick(brand: Brand) = ClickDispatcher(this@BrandsActivity, 24, BrandItem(brand)).onClick(null)
    }

    lateinit var api: Api
    lateinit var binding: Binding
    lateinit var brandsList: BrandsList
    lateinit var bannersController: BannersBlock
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brands)
        val root = findViewById<View>(android.R.id.content)
        binding = Binding(root)
        setupToolbar(binding.toolbar)
        brandsList = BrandsList(binding)
        bannersController = BannersBlock(root.findViewById(R.id.banners), supportFragmentManager)
        load(true)
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private fun load(updateRegions: Boolean) {
        // Fetches on the io scheduler and handles the result on the main thread; on error, a
        // dialog offers a retry that reruns load with the same flag.
        disposables.add(api.brandsStartup().subscribeOn(AppSchedulers.ioScheduler()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ startup ->
                AppPreferences.brandsStartup = startup
                // Stored region, else the first, else an empty Region: with ids 3 and 7, stored 7
                // gives 7, stored 9 gives 3, and no regions give Region().
                val region = startup.regions.firstOrNull { it.id == AppPreferences.geoRegionId } ?: startup.regions.firstOrNull() ?: Region()
                // A repeat order names its brand: open it at once.
                val brandId = intent.getIntExtra("PARAM_BRAND_ID", -1)
                // A missing extra reads as -1 and matches nothing. A match opens the brand and
                // returns, so no state is shown. The extra stays on the intent, so each later load
                // checks it again.
                startup.brands.firstOrNull { it.id == brandId }?.let { return@subscribe openBrand(it, false) }
                // With one region there is no region button, so the title goes to the toolbar.
                // The brands startup carries no banners; the block then loads them itself.
                val state = BrandsUiState(region, startup.regions, startup.regions.size <= 1, getString(R.string.brands_title),
                    startup.brands, updateRegions, emptyList())
                // The single-region flag is also true when the list is empty. The state goes to a
                // MenuFunctionAdapter built from this activity, its class and the showBrands name
                // and signature strings, which is then invoked with the state.
                MenuFunctionAdapter(1, this, BrandsActivity::class.java, "showBrands",
                    "showBrands(Lapp/brands/BrandsUiState;)V", 0, 5).invoke(state)
            }, { dialogManager.show(it, getString(R.string.s_retry), true) { load(updateRegions) } }))
    }

    /**
     * Regions 3 and 7 with stored id 9 store 3, and an empty list changes nothing. reload calls
     * load(false), so the new state's updateRegions flag is false.
     */
    fun updateBrands(regions: List<Region>, reload: Boolean) {
        // A stored region that no longer exists falls back to the first one.
        if (regions.none { it.id == AppPreferences.geoRegionId }) regions.firstOrNull()?.let { AppPreferences.geoRegionId = it.id }
        if (reload) load(false)
    }

    /**
     * rows is built once from regions, so the sheet shows a fixed list; a tap dismisses it, stores
     * the id and reloads with true.
     */
    fun showRegions(regions: List<Region>) {
        val dialog = BottomSheetDialog(this)
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        val rows = regions.map { GeoRegion(it.id, it.name.orEmpty()) }
        list.adapter = object : RecyclerView.Adapter<GeoRegionViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GeoRegionViewHolder(parent) { region ->
                dialog.dismiss()
                AppPreferences.geoRegionId = region.id
                load(true)
            }
            override fun onBindViewHolder(holder: GeoRegionViewHolder, position: Int) = holder.bind(rows[position])
            override fun getItemCount() = rows.size
        }
        dialog.setContentView(list)
        dialog.show()
    }

    /** [byUser] is false when the brand is opened for a repeat order rather than tapped. */
    fun openBrand(brand: Brand, byUser: Boolean) {
        // Stored before startActivity, so the id is already saved when the menu screen is created.
        AppPreferences.selectedBrandId = brand.id
        if (byUser) AnalyticsTracker.logEvent("brand opened", mapOf("brandId" to brand.id))
        val menu = Intent(this, MenuActivity::class.java)
        // Copied only when present, so the 0 default is never used.
        if (intent.hasExtra("PARAM_REPEAT_ORDER_ID")) menu.putExtra("PARAM_REPEAT_ORDER_ID", intent.getLongExtra("PARAM_REPEAT_ORDER_ID", 0))
        // This activity is not finished, so going back returns to the brand list.
        startActivity(menu)
    }
}
