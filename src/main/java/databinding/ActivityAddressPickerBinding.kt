/*
 * Hand-written view binding for the address picker. inflate() inflates the layout without a parent
 * and wraps it, and the constructor looks each view up once by id. The two include roots are found
 * first and passed to nested bindings, which search only inside their include. Each lookup is
 * assigned to a non-null Kotlin type, so a missing id fails at construction with a
 * NullPointerException, not at first use.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBinding
import com.mapbox.maps.MapView
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.widget.ProgressRingView
import com.telvavik.deliveryguru.ui.widget.RestaurantInfoView

/** Binding of activity_address_picker with its two bottom-sheet includes. */
class ActivityAddressPickerBinding(val rootLayout: CoordinatorLayout) : ViewBinding {
    /**
     * Views of the address bottom-sheet include. Their ids are searched from that include's root,
     * so matching ids elsewhere on the screen are not picked up.
     */
    class AddressInputLayoutBinding(val root: View) {
        val addressContainer: View = root.findViewById(R.id.address_container)
        val tvAddress: TextView = root.findViewById(R.id.tv_address)
        val progressView: ProgressRingView = root.findViewById(R.id.progress_view)
        val inputFlat: EditText = root.findViewById(R.id.input_flat)
        val inputPorch: EditText = root.findViewById(R.id.input_porch)
        val inputFloor: EditText = root.findViewById(R.id.input_floor)
        val inputIntercom: EditText = root.findViewById(R.id.input_intercom)
        val inputComment: EditText = root.findViewById(R.id.input_comment)
        val disclaimer: TextView = root.findViewById(R.id.disclaimer)
    }

    /**
     * Wraps the restaurant card include, which exposes only its RestaurantInfoView.
     */
    class RestaurantCardLayoutBinding(val root: View) {
        val restaurantInfo: RestaurantInfoView = root.findViewById(R.id.restaurant_info)
    }

    /**
     * The map, the pin and the screen buttons are searched from the whole CoordinatorLayout,
     * includes included.
     */
    val mapView: MapView = rootLayout.findViewById(R.id.map_view)
    val ivPin: ImageView = rootLayout.findViewById(R.id.iv_pin)
    val btnBack: View = rootLayout.findViewById(R.id.btn_back)
    val btnRegion: TextView = rootLayout.findViewById(R.id.btn_region)
    val shippingButtonsContainer: View = rootLayout.findViewById(R.id.shipping_buttons_container)
    val btnDelivery: TextView = rootLayout.findViewById(R.id.btn_delivery)
    val btnPickup: TextView = rootLayout.findViewById(R.id.btn_pickup)
    val btnSkip: Button = rootLayout.findViewById(R.id.btn_skip)
    val btnMyLocation: View = rootLayout.findViewById(R.id.btn_my_location)
    val mapControls: View = rootLayout.findViewById(R.id.map_controls)
    val btnConfirmAddress: Button = rootLayout.findViewById(R.id.btn_confirm_address)
    val btnNext: Button = rootLayout.findViewById(R.id.btn_next)
    val pbLoading: ProgressBar = rootLayout.findViewById(R.id.pb_loading)
    /**
     * The include is looked up by its own id, and the nested binding then resolves the include's
     * children.
     */
    val addressInputLayout = AddressInputLayoutBinding(rootLayout.findViewById(R.id.addressInputLayout))
    val restaurantCardLayout = RestaurantCardLayoutBinding(rootLayout.findViewById(R.id.restaurantCardLayout))

    /**
     * The same CoordinatorLayout passed to the constructor, returned as the ViewBinding root.
     */
    override fun getRoot() = rootLayout

    companion object {
        /**
         * Inflates with a null parent, so the layout_ attributes on the XML root are not applied.
         * The cast requires the layout's root element to be a CoordinatorLayout and throws
         * ClassCastException otherwise.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityAddressPickerBinding(inflater.inflate(R.layout.activity_address_picker, null, false) as CoordinatorLayout)
    }
}
