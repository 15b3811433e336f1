/*
 * Acts as one Function1 whose invoke chooses a handler by functionIndex and casts the stored
 * receiver and the argument to the types that handler needs. The handlers group a menu into
 * branches, render the brands screen, turn a calculator response into the cart's pending order,
 * promote that order, refresh products, and apply or report promo codes. Each caller must pair the
 * index with a matching receiver and value, because a mismatch throws ClassCastException at the
 * cast.
 */
package app.menu

import okhttp3.ResponseBody as N_2
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import app.brands.BrandsUiState
import app.calculator.CalculatorEngine
import cart.CartManager
import app.databinding.ItemBrandBinding
import network.ApiException
import app.products.ProductsPresenter
import app.products.ProductsView
import app.promo.PromoCodePresenter
import app.promo.PromoView
import insets.EdgeToEdgeHelper
import app.util.JsonParser
import com.bumptech.glide.Glide
import com.telvavik.deliveryguru.data.api.models.CalculatorResponse
import com.telvavik.deliveryguru.data.api.models.PromoCode
import com.telvavik.deliveryguru.data.api.models.PromoStatus
import com.telvavik.deliveryguru.entity.Menu
import com.telvavik.deliveryguru.ui.brands.BrandsActivity
import com.telvavik.deliveryguru.utils.AppPreferences
import kotlin.jvm.internal.FunctionReferenceImpl
import logging.Logger
import z9.Z_2

/**
 * Bound function reference that dispatches to one of several targets selected by [functionIndex].
 */
class MenuFunctionAdapter(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val functionIndex: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? = when (functionIndex) {
        0 -> prepareDataForView(receiver as MenuPresenter, value as Menu)
        1 -> G9.e_2.X(receiver as G9.e_2, value as X7.d_2)
        2 -> handleCalculatorResponse(receiver as CartManager, value as N_2)
        3 -> processCalculatorResult(receiver as CartManager, value as Boolean)
        4 -> useCart(receiver as ProductsPresenter, value as List<Number>)
        5 -> showBrands(receiver as BrandsActivity, value as BrandsUiState)
        6 -> apply(receiver as PromoCodePresenter, value as PromoCode)
        7 -> showError(receiver as PromoCodePresenter, value as Throwable)
        else -> {
            (receiver as Z_2).j(value as Throwable)
            Unit
        }
    }

    /**
     * Builds one branch for each visible top-level group and pairs it with the visible groups
     * whose id is in its subgroups. For example, visible groups A (top-level, subgroups 2 and 3),
     * 2 and 5 give one branch, A with [2]. Group 3 is absent because it is not visible, and 5
     * belongs to no top-level group. Subgroups keep the order of visibleGroups.
     */
    private fun prepareDataForView(presenter: MenuPresenter, menu: Menu): List<MenuBranch> {
        val visibleGroups = menu.visibleGroups()
        val topLevelGroups = visibleGroups.filter { group -> group.isTopLevelGroup }
        return topLevelGroups.map { group ->
            MenuBranch(group, visibleGroups.filter { subgroup -> group.subgroups.contains(subgroup.id) })
        }
    }

    private fun showBrands(activity: BrandsActivity, state: BrandsUiState) {
        activity.binding.regionButton.text = state.region.name
        // The region picker shows only when there is more than one region to choose from.
        activity.binding.regionButton.visibility = if (state.regions.size > 1) View.VISIBLE else View.GONE
        activity.binding.regionButton.setOnClickListener { activity.showRegions(state.regions) }

        if (state.showAsTitle) activity.title = state.title
        else activity.binding.subtitle.text = state.title

        activity.binding.subtitle.visibility = if (!state.showAsTitle) View.VISIBLE else View.GONE

        val brandsList = activity.brandsList
        val brands = state.brands
        val listBinding = brandsList.binding
        val container = listBinding.brandsContainer
        val brandsRoot = listBinding.brandsRoot

        // Only the first child (the header) is kept before the brand cards are added again
        while (container.childCount > 1) {
            container.removeViewAt(1)
        }

        // The single style stacks one card per brand. The first card gets a 12dp top margin and
        // the rest get 16dp.
        if (AppPreferences.multibrandCardStyle == "single") {
            brands.forEachIndexed { index, brand ->
                val topMargin = if (index == 0) EdgeToEdgeHelper.dpToPx(12) else EdgeToEdgeHelper.dpToPx(16)
                // The card is inflated with attachToRoot true, so it joins the container here and
                // its layoutParams already exist for the margin change.
                val itemBinding = ItemBrandBinding.inflate(LayoutInflater.from(brandsRoot.context), container, true)
                val root = itemBinding.root
                val params = root.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = topMargin
                root.layoutParams = params
                itemBinding.name.text = brand.name
                itemBinding.name.visibility = if (brand.name.length > 0) View.VISIBLE else View.GONE
                val subtitle = brandsList.brandSubtitle(brand)
                itemBinding.subtitle.text = subtitle
                itemBinding.subtitle.visibility = if (subtitle.length > 0) View.VISIBLE else View.GONE
                itemBinding.imageHeader.text = brand.imageHeader
                itemBinding.imageHeader.visibility = if (brand.imageHeader.length > 0) View.VISIBLE else View.GONE
                // When neither the name nor the subtitle shows, the bottom padding drops to 0, so
                // no space is left for text that isn't there.
                if (itemBinding.name.visibility == View.GONE && itemBinding.subtitle.visibility == View.GONE) {
                    root.setPadding(root.paddingLeft, root.paddingTop, root.paddingRight, 0)
                }
                Glide.with(brandsRoot.context)
                    .load(brand.bigImage)
                    .placeholder(2131165567)
                    .error(2131165567)
                    .into(itemBinding.image)
                root.setOnClickListener { brandsList.onBrandClick(brand) }
            }
        } else {
            // Any other style lays brands out two per row. The container loses its start, end and
            // bottom padding, and the header gets a 16dp start padding.
            container.setPaddingRelative(0, container.paddingTop, 0, 0)
            val header = listBinding.brandsHeader
            header.setPaddingRelative(EdgeToEdgeHelper.dpToPx(16), header.paddingTop, header.paddingEnd, header.paddingBottom)
            // Two brand cards per row
            val rowCount = brands.size / 2 + brands.size % 2
            for (row in 0 until rowCount) {
                val firstIndex = row * 2
                val secondIndex = firstIndex + 1
                val secondBrand = if (secondIndex < brands.size) brands[secondIndex] else null
                val firstBrand = brands[firstIndex]
                val rowTop = if (row == 0) EdgeToEdgeHelper.dpToPx(12) else EdgeToEdgeHelper.dpToPx(8)
                val rowLayout = LinearLayoutCompat(brandsRoot.context, null)
                rowLayout.clipToPadding = false
                container.addView(rowLayout, LinearLayoutCompat.LayoutParams(-1, -2))
                val rowBottom = EdgeToEdgeHelper.dpToPx(8)
                rowLayout.setPaddingRelative(EdgeToEdgeHelper.dpToPx(16), rowTop, EdgeToEdgeHelper.dpToPx(16), rowBottom)
                val firstCard = brandsList.createBrandCard(firstBrand, rowLayout, 0, EdgeToEdgeHelper.dpToPx(8))
                if (secondBrand != null) {
                    val secondCard = brandsList.createBrandCard(secondBrand, rowLayout, EdgeToEdgeHelper.dpToPx(8), 0)
                    // Measuring the row at the container's exact width with unbounded height gives
                    // both cards a measuredHeight before layout runs.
                    rowLayout.measure(
                        View.MeasureSpec.makeMeasureSpec(container.width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    // Both cards in a row get the height of the taller one
                    val maxHeight = Math.max(firstCard.measuredHeight, secondCard.measuredHeight)
                    val firstParams = firstCard.layoutParams as ViewGroup.MarginLayoutParams
                    firstParams.height = maxHeight
                    firstCard.layoutParams = firstParams
                    val secondParams = secondCard.layoutParams as ViewGroup.MarginLayoutParams
                    secondParams.height = maxHeight
                    secondCard.layoutParams = secondParams
                } else {
                    // With an odd count, the last row has one card. A spacer with weight 1 and an
                    // 8dp start margin takes the second slot.
                    val spacer = View(rowLayout.context)
                    rowLayout.addView(spacer)
                    val spacerParams = spacer.layoutParams as LinearLayoutCompat.LayoutParams
                    spacerParams.weight = 1.0f
                    spacerParams.marginStart = EdgeToEdgeHelper.dpToPx(8)
                    spacer.layoutParams = spacerParams
                }
            }
        }

        // Regions are refreshed through updateBrands only when the state asks for it, with false
        // as the second argument.
        if (state.updateRegions) {
            activity.updateBrands(state.regions, false)
        }

        activity.bannersController.show(state.banners)
    }

    private fun useCart(presenter: ProductsPresenter, ids: List<Number>) {
        // Each id is converted to Long and its product is updated on the ProductsView, one call
        // per id. An empty list does nothing.
        ids.forEach { (presenter.view as ProductsView).updateProduct(it.toLong()) }
    }

    private fun handleCalculatorResponse(cartManager: CartManager, body: N_2) {
        Logger.d("handleCalculatorResponse")
        // body.string() reads the whole response body, which can be consumed only once. When
        // parsing yields null, a default CalculatorResponse is used instead.
        val response =
            JsonParser.parse(cartManager.context, body.string(), CalculatorResponse::class.java) ?: CalculatorResponse()
        // The parsed function and server context become a new CalculatorEngine. It is stored as
        // the pending order before updateCart is asked to update the UI state.
        cartManager.pendingOrder = CalculatorEngine(
            cartManager.context,
            response.function,
            response.serverContext.value
        )
        cartManager.updateCart(updateUiState = true)
    }

    private fun processCalculatorResult(cartManager: CartManager, activateOrder: Boolean) {
        // Only true promotes the pending order to the active one. notifyCartChanged runs in both
        // cases, after the promotion when there is one.
        if (activateOrder) {
            cartManager.activeOrder = cartManager.pendingOrder
            cartManager.notifyCartChanged()
        } else {
            cartManager.notifyCartChanged()
        }
    }

    private fun apply(promoCodePresenter: PromoCodePresenter, code: PromoCode) {
        // Codes with any status other than ACTIVE are ignored, and no feedback is shown.
        if (code.status == PromoStatus.ACTIVE) {
            promoCodePresenter.promo = code

            // There are three outcomes. With concurrent use disabled, the view applies the code at
            // once and is told whether points are enabled. Otherwise, if the active codes already
            // equal maxPromoCodes and that limit exceeds 1, the limit is shown. In every other
            // case the presenter validates. For example, limit 3 with 3 active shows the limit,
            // while limit 1 with 1 active still validates.
            if (!AppPreferences.regionSettingsOrDefault.privilegeSettings.concurrentUseEnabled) {
                (promoCodePresenter.view as PromoView).applyPromo(
                    code.code,
                    AppPreferences.regionSettingsOrDefault.pointsSettings.enabled
                )
            } else if (
                promoCodePresenter.promoStore.activeCodes().size == AppPreferences.regionSettingsOrDefault.promoCodesSettings.maxPromoCodes
                && AppPreferences.regionSettingsOrDefault.promoCodesSettings.maxPromoCodes > 1
            ) {
                (promoCodePresenter.view as PromoView).showMaxPromoCodes(
                    AppPreferences.regionSettingsOrDefault.promoCodesSettings.maxPromoCodes
                )
            } else {
                promoCodePresenter.validate()
            }
        }
    }

    private fun showError(promoCodePresenter: PromoCodePresenter, throwable: Throwable) {
        Logger.error(throwable)
        // Every error is logged. Only an ApiException whose first error carries a non-null
        // description reaches the view.
        if (throwable is ApiException) {
            val description = throwable.errors.firstOrNull()?.description
            if (description != null) (promoCodePresenter.view as PromoView).showError(description)
        }

    }
}
