/*
 * Shows a Mapbox map on which the user picks a delivery address or a pickup restaurant, and serves
 * as the AddressPickerView for AddressPickerPresenter. onCreate sets up the bottom sheets, the
 * annotation managers and the map style. The presenter is first loaded only after the style loads;
 * after that, setDeliveryMode and reloadAddresses reload it. Camera moves are collected and
 * reported to the presenter when the main thread is idle, and the presenter answers through the
 * view callbacks that move the camera, draw geo zones and markers, fill the address form or show
 * the restaurant card. The last address set is kept in selectedAddressHolder and sent with the
 * form when the user confirms.
 */
package com.telvavik.deliveryguru.ui.addresspicker

import addressform.AddressSnapshot
import addressform.AddressForm
import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.view.View.MeasureSpec
import android.widget.Toast
import androidx.activity.addCallback
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.os.BundleCompat
import androidx.core.view.isVisible
import base.BaseActivity
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mapbox.common.Cancelable
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.plugin.animation.MapAnimationOptions.Companion.mapAnimationOptions
import com.mapbox.maps.plugin.animation.flyTo
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolygonAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolylineAnnotationManager
import com.mapbox.maps.plugin.scalebar.scalebar
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.GeoZonesResponse
import com.telvavik.deliveryguru.data.api.models.LocationJson
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.data.api.models.Restaurant
import com.telvavik.deliveryguru.data.api.models.RestaurantFromServer
import com.telvavik.deliveryguru.data.api.models.RestaurantMarker
import com.telvavik.deliveryguru.entity.Address
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.Currency
import databinding.ActivityAddressPickerBinding
import dialogs.DialogBuilder
import dimens.dp
import dimens.dpF
import holders.AddressHolder
import io.reactivex.rxjava3.disposables.Disposable
import logging.log
import main.MainScreen
import markers.RestaurantMarkers
import network.ApiException
import picker.AddressPickerPresenter
import picker.PickerMode
import picker.AddressPickerView
import picker.RestaurantCard
import renvetro.ClickDispatcher
import viewutils.applyShippingType
import viewutils.doOnMainThreadIdle

class AddressPickerActivity : BaseActivity(2), AddressPickerView {

    lateinit var binding: ActivityAddressPickerBinding
    private lateinit var addressView: AddressForm
    lateinit var presenter: AddressPickerPresenter

    /**
     * Holds the address most recently passed to setAddress; the confirm button hands this address,
     * together with the form, to the presenter.
     */
    private val selectedAddressHolder = AddressHolder()

    /**
     * Current picker mode. It starts as DELIVERY, is replaced in onCreate from the intent or saved
     * order details, and changes only through setDeliveryMode.
     */
    private var deliveryMode: PickerMode = PickerMode.DELIVERY
    /**
     * Guards the automatic opening of the region list so it happens at most once per activity
     * instance, even if updateRegionsButton runs again.
     */
    private var regionsOpened = false

    private lateinit var polygonManager: PolygonAnnotationManager
    private lateinit var polylineManager: PolylineAnnotationManager
    private lateinit var markerManager: PointAnnotationManager
    private var markerController: RestaurantMarkers? = null
    /**
     * The running flyTo animation, if any. Both camera methods cancel it first so an older flight
     * cannot pull the camera away from a newer target.
     */
    private var cameraAnimation: Cancelable? = null

    lateinit var restaurantCard: RestaurantCard
    lateinit var addressBottomSheetBehavior: BottomSheetBehavior<*>

    /**
     * Becomes true in the style-load callback. setDeliveryMode reads it so that it does not load
     * the presenter before the map style exists.
     */
    private var loaded = false
    private var active = false

    private val disposableNone = Disposable.disposed()
    private var disposables: Any = disposableNone

    /**
     * Read-only view of the current mode for code outside the activity.
     */
    val shippingMode get() = deliveryMode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        createBinding()
        setContentView(binding.root)

        // A mode passed in the intent (as newIntent does) wins. Otherwise the mode follows the
        // saved order: PICKUP if the stored shipping type is PICKUP, DELIVERY for anything else.
        deliveryMode = intent?.extras?.let { BundleCompat.getSerializable(it, "PARAM_MODE", PickerMode::class.java) }
            ?: if (AppPreferences.orderDetails.shippingType == ShippingType.PICKUP) PickerMode.PICKUP else PickerMode.DELIVERY

        addressBottomSheetBehavior = BottomSheetBehavior.from(binding.addressInputLayout.root)
        // The address sheet starts collapsed at 104 dp; setDeliveryMode later collapses or hides
        // it.
        addressBottomSheetBehavior.peekHeight = 104.dp()
        restaurantCard = RestaurantCard(binding) {
            openMainScreen()
        }

        addressView = AddressForm(
            binding.addressInputLayout.addressContainer,
            binding.addressInputLayout.tvAddress,
            binding.addressInputLayout.progressView,
            binding.btnConfirmAddress,
            binding.addressInputLayout.inputFlat,
            binding.addressInputLayout.inputPorch,
            binding.addressInputLayout.inputFloor,
            binding.addressInputLayout.inputIntercom,
            binding.addressInputLayout.inputComment
        )

        binding.mapView.scalebar.enabled = false

        binding.mapView.getMapboxMapDeprecated().gesturesPlugin {
            rotateEnabled = false
        }

        polygonManager = binding.mapView.annotations.createPolygonAnnotationManager()
        polylineManager = binding.mapView.annotations.createPolylineAnnotationManager()
        markerManager = binding.mapView.annotations.createPointAnnotationManager()
        // Restaurant icons may overlap and ignore placement, so no marker is dropped when
        // restaurants sit close together.
        markerManager.iconAllowOverlap = true
        markerManager.iconIgnorePlacement = true
        markerController = RestaurantMarkers(markerManager) { presenter.onMarkerClick(it) }

        // The style depends on the server and language preferences. For example, stage with arabic
        // picks map_style_arabic_stage.json. Production with english, or any other pair, falls
        // back to map_style.json.
        val style = when {
            AppPreferences.mapServer == "production" && AppPreferences.mapPrimaryLanguage == "arabic" -> "asset://map_style_arabic.json"
            AppPreferences.mapServer == "stage" && AppPreferences.mapPrimaryLanguage == "english" -> "asset://map_style_stage.json"
            AppPreferences.mapServer == "stage" && AppPreferences.mapPrimaryLanguage == "arabic" -> "asset://map_style_arabic_stage.json"
            else -> "asset://map_style.json"
        }
        log("using map style $style")

        // This is the first presenter load. setDeliveryMode at the end of onCreate skips loading
        // because loaded is still false at that point.
        binding.mapView.getMapboxMapDeprecated().loadStyleUri(style) {
            loaded = true
            presenter.load(false, deliveryMode, true)
        }

        var cameraTarget: Point? = null
        var cameraZoom: Double? = null
        // Any touch resets the marker selection. The listener returns false so the map still
        // receives the gesture.
        binding.mapView.setOnTouchListener { _, _ ->
            markerController?.reset()
            false
        }

        // These locals always hold the latest camera center and zoom. The `doOnMainThreadIdle` callback
        // hands a settled target to the presenter, then clears it.
        binding.mapView.getMapboxMapDeprecated().addOnCameraChangeListener {
            val cameraState = binding.mapView.getMapboxMapDeprecated().cameraState
            cameraTarget = cameraState.center
            cameraZoom = cameraState.zoom
        }

        // Because the target is cleared after each report, an idle pass with no camera change in
        // between sends nothing to the presenter.
        doOnMainThreadIdle {
            cameraTarget?.let { presenter.onCameraIdle(it.latitude(), it.longitude(), cameraZoom) }
            cameraTarget = null
        }

        if (intent != null)
            if (intent.extras != null) {
                // newIntent always sets this flag, so screens opened through it get a back arrow
                // that simply finishes.
                if (intent.extras!!.getBoolean("PARAM_SHOW_BACK_ARROW", false)) {
                    binding.btnBack.isVisible = true
                    binding.btnBack.setOnClickListener {
                        finish()
                    }
                }
            }
        // The disclaimer is shown only when the app currency is RUB or KGS.
        binding.addressInputLayout.disclaimer.isVisible = listOf(Currency.RUB, Currency.KGS).contains(AppPreferences.currency)
        binding.addressInputLayout.addressContainer.setOnClickListener {
            showLocationDialog()
        }

        binding.btnConfirmAddress.setOnClickListener {
            presenter.confirmAddress(selectedAddressHolder.address, addressView)
        }

        binding.btnConfirmAddress.isAllCaps = resources.getBoolean(R.bool.capitalize)
        binding.btnNext.isAllCaps = resources.getBoolean(R.bool.capitalize)

        // Skipping straight to the main screen is offered only when the app is not in
        // single-restaurant mode.
        binding.btnSkip.isVisible = !AppPreferences.isSingleRestaurant
        binding.btnSkip.setOnClickListener {
            openMainScreen()
        }

        // The location button rebuilds the map overlays and reloads through reloadAddresses.
        binding.btnMyLocation.setOnClickListener {
            reloadAddresses()
        }

        binding.restaurantCardLayout.restaurantInfo.binding.topDivider.isVisible = true

        // The shipping buttons only cast a shadow when their background is not fully transparent
        with(binding.btnDelivery) {
            elevation = if (Color.alpha(ContextCompat.getColor(context, R.color.shipping_button_background)) > 0) 6.dpF() else 0f
        }

        with(binding.btnPickup) {
            elevation = if (Color.alpha(ContextCompat.getColor(context, R.color.shipping_button_background)) > 0) 6.dpF() else 0f
        }

        binding.btnDelivery.setOnClickListener {
            setDeliveryMode(PickerMode.DELIVERY)
        }

        binding.btnPickup.setOnClickListener {
            setDeliveryMode(PickerMode.PICKUP)
        }

        onBackPressedDispatcher.addCallback(this) {
            finish()
        }

        val accentColor = ContextCompat.getColor(this, R.color.accent)
        // Fully transparent variant of the accent color
        val progressBackgroundColor = ColorUtils.setAlphaComponent(accentColor, 0)

        binding.addressInputLayout.progressView.apply {
            trackColor = progressBackgroundColor
            progressColor = accentColor
            // The stroke is 9 dp, converted with the system display density.
            setStrokeWidth(9f * Resources.getSystem().displayMetrics.density)
        }

        // Applies the initial mode to the sheets, buttons and pin. No presenter load happens here
        // because the style has not loaded yet.
        setDeliveryMode(deliveryMode)
    }

    override fun onDestroy() {
        (disposables as Disposable).dispose()
        markerManager.onDestroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Result of a screen that returns an Address under arg:address and optionally a
            // comment under arg:comment.
            45 -> {
                if (resultCode == RESULT_OK) {
                    val address: Address? = data?.extras?.getParcelable("arg:address")
                    address?.let {
                        // Missing coordinates fall back to 0.0, so an address without coordinates
                        // is bound and the camera flies to latitude 0, longitude 0.
                        val lat = it.coordinates?.latitude ?: 0.0
                        val lon = it.coordinates?.longitude ?: 0.0
                        setAddress(AddressSnapshot(
                            it.city, it.street, it.building, false, lat, lon))
                        centerOnLocationDefaultZoom(lat, lon)
                    }
                    val notes = data?.extras?.getString("arg:comment")
                    if (notes != null && notes.isNotEmpty()) {
                        // The form is marked as user-edited before the comment is written into its
                        // field. A confirmation dialog is then queued.
                        addressView.userEdited = true
                        binding.addressInputLayout.inputComment.setText(notes)
                        dialogQueue().show(
                            DialogBuilder(this).apply {
                                icon = R.drawable.ic_done
                                withTitle(R.string.desc_address_saved)
                                withText(R.string.text_address_saved)
                                withButton(R.string.action_got_it) {}
                            }.build()
                        )
                    }
                }
            }
            // Same request code that startLocationResolution passes to startResolutionForResult. A
            // successful settings change lets the presenter retry locating.
            4687 -> {
                if (resultCode == RESULT_OK) {
                    presenter.onResolutionResult()
                }
            }
        }
    }

    override fun centerOnLocation(latitude: Double, longitude: Double) {
        // Fixed zoom 15, unlike centerOnLocationDefaultZoom, which reads the zoom from resources.
        animateCamera(latitude, longitude, 15.0)
    }

    override fun showRestaurantMarkers(markers: List<RestaurantMarker>) {
        markerController?.populate(markers)
    }

    override fun onRestaurantLoadError(throwable: Throwable) {
        restaurantCard.hide()
    }

    override fun hideRestaurantCard() {
        restaurantCard.collapse()
    }

    override fun onRestaurantLoaded(restaurant: RestaurantFromServer) {
        log("onRestaurantLoaded")

        val card = restaurantCard
        val bottomSheetBehavior = card.behavior
        // The card is marked shown and visible first, so animateCamera below pads the camera by
        // the card's peek height.
        card.state = RestaurantCard.State.SHOWN
        card.visible = true

        card.pickupPoint.apply {
            id = restaurant.id
            name = restaurant.name
            landmark = restaurant.landmark
            workingHours = restaurant.openingHours
            region = restaurant.regionId
        }

        with(card.binding) {
            val restaurantInfo = restaurantCardLayout.restaurantInfo
            restaurantInfo.isVisible = true
            restaurantInfo.setData(Restaurant(restaurant.id, restaurant.isPickupAvailable,
                restaurant.name, restaurant.phone, restaurant.address, restaurant.landmark,
                restaurant.coordinates, restaurant.openingHours, restaurant.description, ArrayList<Restaurant.Image>().apply {
                    restaurant.images.forEach {
                        add(Restaurant.Image(it.mainUrl))
                    }
                }))

            // Measures the card at the exact root width with unconstrained height, so baseInfoView
            // has a measured height before the next layout pass.
            restaurantCardLayout.root.measure(MeasureSpec.makeMeasureSpec(root.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))

            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            // The collapsed card shows exactly the restaurant's base info. This height also
            // becomes the bottom camera padding in animateCamera.
            bottomSheetBehavior.peekHeight = restaurantInfo.binding.baseInfoView.measuredHeight
            log("peekHeight = ${bottomSheetBehavior.peekHeight} ${restaurantInfo.binding.baseInfoView.measuredHeight}")

            with(btnNext) {
                isVisible = true
                // The proceed button is shown for every restaurant but can only be pressed when
                // pickup is available there.
                isEnabled = restaurant.isPickupAvailable
                restaurant.coordinates?.apply {
                    val location = LocationJson(latitude, longitude)
                    card.pickupPoint.location = location
                }
                setText(R.string.proceed_to_menu)
                setOnClickListener {
                    card.onOrderClick()
                }
            }

            pbLoading.isVisible = false
        }

        // Only a restaurant with coordinates gets its marker highlighted and the camera moved. A
        // null zoom keeps the current zoom level.
        restaurant.coordinates?.apply {
            markerController?.apply {
                getMarkerById(restaurant.id)?.let {
                    onMarkerPressed(it, false, false)
                }
            }
            animateCamera(latitude, longitude, null)
        }
    }

    override fun showError(throwable: Throwable) {
        // Only ApiException shows a dialog, and its retry reloads the addresses; any other
        // throwable is not shown here.
        if (throwable is ApiException) {
            dialogManager().show(throwable, getString(R.string.error_occured), false) {
                reloadAddresses()
            }
        }
    }

    override fun showErrorToast() {
        Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG).show()
    }

    override fun centerOnLocationDefaultZoom(latitude: Double, longitude: Double) {
        animateCamera(latitude, longitude, resources.getInteger(R.integer.default_zoom).toDouble())
    }

    fun animateCamera(latitude: Double, longitude: Double, zoom: Double?) {

        // When the restaurant card is visible, its peek height becomes the bottom padding, so the
        // target is centered in the map area above the card. For example, a 200-pixel peek height
        // pads 200 at the bottom.
        val paddingBottom = if (restaurantCard.visible) {
            restaurantCard.behavior.peekHeight
        } else {
            0
        }
        log("bottomPadding = $paddingBottom")

        val cameraOptions = CameraOptions.Builder()
            .padding(EdgeInsets(0.0, 0.0, paddingBottom.toDouble(), 0.0))
            .center(Point.fromLngLat(longitude, latitude))
            .zoom(zoom)
            .build()

        cameraAnimation?.cancel()
        // Flies to the target over 2500 ms and keeps the handle so the next call can cancel it.
        cameraAnimation = binding.mapView.getMapboxMapDeprecated().flyTo(
            cameraOptions, mapAnimationOptions { duration(2500L) }
        )
    }

    /**
     * Jumps to the default zoom without animation, using the same card-based bottom padding as
     * animateCamera.
     */
    override fun moveCameraToLocation(latitude: Double, longitude: Double) {

        val paddingBottom = if (restaurantCard.visible) {
            restaurantCard.behavior.peekHeight
        } else {
            0
        }
        log("bottomPadding = $paddingBottom")

        val cameraOptions = CameraOptions.Builder()
            .padding(EdgeInsets(0.0, 0.0, paddingBottom.toDouble(), 0.0))
            .center(Point.fromLngLat(longitude, latitude))
            .zoom(resources.getInteger(R.integer.default_zoom).toDouble())
            .build()
        // Stops any running flight, which would otherwise keep moving the camera after this jump.
        cameraAnimation?.cancel()
        binding.mapView.getMapboxMapDeprecated().setCamera(cameraOptions)
    }

    override fun startLocationResolution(e: ResolvableApiException) {
        e.startResolutionForResult(this, 4687)
    }

    /**
     * Request code 1 is the one matched in onRequestPermissionsResult.
     */
    override fun requestLocationPermission() =
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 1)

    /** Request 1 is the location permission the user's own location needs: a grant locates at once. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1 && PackageManager.PERMISSION_GRANTED in grantResults) presenter.onResolutionResult()
    }

    fun showLocationDialog() {
        dialogQueue().show(
            DialogBuilder(this).apply {
                icon = R.drawable.ic_gps_fixed
                withTitle(R.string.title_where_are_you)
                withText(R.string.text_where_are_you)
                withButton(R.string.action_not_now) {}
                // Only the OK button finishes the activity; "not now" just closes the dialog.
                withButton(R.string.action_ok) { finish() }
            }.build()
        )
    }

    override fun showGpsDisabledDialog() {
        dialogQueue().show(
            DialogBuilder(this).apply {
                icon = R.drawable.ic_gps_off
                withTitle(R.string.title_location_disabled)
                withButton(R.string.action_got_it) {}
            }.build()
        )
    }

    override fun showRegion(region: Region) {
        binding.btnRegion.text = region.name ?: getString(R.string.not_available)
        // The delivery/pickup switch is shown only when the region offers both methods.
        binding.shippingButtonsContainer.isVisible = region.hasPickup() && region.hasDelivery()
        if (region.hasShippingMethods()) {
            // If the region lacks the current method, the picker switches to the other one. For
            // example, PICKUP in a delivery-only region becomes DELIVERY, which also reloads the
            // presenter.
            if (deliveryMode == PickerMode.PICKUP && !region.hasPickup()) {
                setDeliveryMode(PickerMode.DELIVERY)
            } else if (deliveryMode == PickerMode.DELIVERY && !region.hasDelivery()) {
                setDeliveryMode(PickerMode.PICKUP)
            }
        }
    }

    override fun updateRegionsButton(regions: ArrayList<Region>, show: Boolean) {
        binding.btnRegion.isVisible = show

        // The listener captures this call's region list. Later calls replace it, and the dialogs
        // below reuse it through callOnClick.
        binding.btnRegion.setOnClickListener {
            openRegions(regions)
        }

        // The intent can ask for the region list to open by itself, but only on the first call.
        if (!regionsOpened && intent.getBooleanExtra("PARAM_OPEN_REGIONS", false)) {
            regionsOpened = true
            binding.btnRegion.callOnClick()
        }
    }

    override fun openMainScreen() {
        // The main screen is opened with FLAG_ACTIVITY_CLEAR_TOP, and this picker finishes.
        val mainIntent = MainScreen.intent(this).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(mainIntent)
        finish()
    }

    /**
     * Opens the region list through ClickDispatcher, passing a null view.
     */
    fun openRegions(regions: ArrayList<Region>) = ClickDispatcher(this, 20, regions).onClick(null)

    private fun createBinding() {
        binding = ActivityAddressPickerBinding.inflate(layoutInflater)
    }

    override fun confirmRegionChange(region: Region) {
        dialogQueue().show(
            DialogBuilder(this).apply {
                icon = R.drawable.ic_navigation
                withTitle(R.string.text_region_change_warning)
                withButton(R.string.action_cancel) {}
                withButton(R.string.action_yes) {
                    // The region is confirmed only on "yes"; cancel leaves the current region.
                    presenter.confirmRegion(region)
                }
            }.build()
        )
    }

    override fun showNotAvailableDialog(region: String) {
        dialogQueue().show(
            DialogBuilder(this).apply {
                icon = R.drawable.ic_navigation
                text = getString(R.string.title_region_not_available, region)
                withButton(R.string.action_cancel) {}
                withButton(R.string.action_view_regions) {
                    // Reopens the region list by clicking the region button, so it shows the list
                    // last set in updateRegionsButton.
                    binding.btnRegion.callOnClick()
                }
            }.build()
        )
    }

    override fun showWrongRegionDialog(region: String) {
        dialogQueue().show(
            DialogBuilder(this).apply {
                icon = R.drawable.ic_navigation
                text = getString(R.string.title_region_disabled, region)
                withButton(R.string.action_cancel) {}
                withButton(R.string.action_view_regions) {
                    binding.btnRegion.callOnClick()
                }
            }.build()
        )
    }

    override fun reloadAddresses() {
        // Overlays are cleared first, so stale zones and markers are gone while the presenter
        // reloads.
        clearMapOverlays()
        presenter.load(true, deliveryMode, true)
    }

    override fun showGeoZones(geoZonesResponse: GeoZonesResponse) {
        // Earlier zones are removed so that repeated responses do not stack polygons.
        polygonManager.deleteAll()
        polylineManager.deleteAll()

        val accent = ContextCompat.getColor(this@AddressPickerActivity, R.color.geoZone_accent)
        val text = ContextCompat.getColor(this@AddressPickerActivity, R.color.geoZone_text)

        geoZonesResponse.zones.forEach { zone ->
            val polygon = Polygon.fromLngLats(zone.polygon.map { ring ->
                ring.map { Point.fromLngLat(it.longitude, it.latitude) }
            })
            polygonManager.create(PolygonAnnotationOptions().withGeometry(polygon)
                .withFillColor(accent)
                .withFillOutlineColor(text)
            )

            // Each ring is also drawn as a separate line of width 2 in the text color, on top of
            // the polygon's fill outline.
            zone.polygon.forEach { ring ->
                val line = LineString.fromLngLats(ring.map { Point.fromLngLat(it.longitude, it.latitude) })
                polylineManager.create(PolylineAnnotationOptions().withGeometry(line)
                    .withLineWidth(2.0).withLineColor(text)
                )
            }
        }
    }

    override fun setAddress(address: AddressSnapshot) {
        // Binds the form and stores the same snapshot for the confirm button, keeping the two in
        // step.
        addressView.bind(address)
        selectedAddressHolder.address = address
    }

    fun clearMapOverlays() {
        polygonManager.deleteAll()
        polylineManager.deleteAll()
        // Marker deletion is skipped while no marker controller exists.
        markerController?.delete()
    }

    fun setDeliveryMode(mode: PickerMode) {
        log("setMode $mode")
        deliveryMode = mode
        if (mode == PickerMode.PICKUP) {
            // In pickup mode the address sheet must be hideable to reach STATE_HIDDEN, and the map
            // controls anchor to the restaurant card instead.
            addressBottomSheetBehavior.apply {
                isHideable = true
                state = BottomSheetBehavior.STATE_HIDDEN

                isHideable = true
                state = BottomSheetBehavior.STATE_HIDDEN
            }
            (binding.mapControls.layoutParams as CoordinatorLayout.LayoutParams).apply {
                anchorId = R.id.restaurantCardLayout
                // The layout params are assigned back to the view so the new anchor takes effect.
                binding.mapControls.layoutParams = this
            }
        } else {
            addressBottomSheetBehavior.apply {
                // In delivery mode the address sheet cannot be hidden and sits collapsed, with the
                // map controls anchored to it.
                isHideable = false
                state = BottomSheetBehavior.STATE_COLLAPSED
            }
            (binding.mapControls.layoutParams as CoordinatorLayout.LayoutParams).apply {
                anchorId = R.id.addressInputLayout
                binding.mapControls.layoutParams = this
            }
        }
        val shippingType = if (mode == PickerMode.DELIVERY) ShippingType.DELIVERY else ShippingType.PICKUP
        binding.btnDelivery.applyShippingType(binding.btnPickup, shippingType)
        // The confirm button and the center pin exist only in delivery mode; in pickup the user
        // chooses a restaurant marker instead.
        binding.btnConfirmAddress.isVisible = mode == PickerMode.DELIVERY
        binding.ivPin.isVisible = mode != PickerMode.PICKUP

        // Any shown restaurant and overlays from the old mode are dropped. The presenter reloads
        // for the new mode only after the map style has loaded.
        restaurantCard.hide()
        clearMapOverlays()
        if (loaded) presenter.load(false, deliveryMode, true)
    }

    companion object {
        /**
         * Sets the mode and back-arrow extras that onCreate reads.
         */
        fun newIntent(context: Context, mode: PickerMode): Intent = Intent(context, AddressPickerActivity::class.java)
            .putExtra("PARAM_MODE", mode).putExtra("PARAM_SHOW_BACK_ARROW", true)
    }
}
