/*
 * Handles two buttons on OrderActivity: kind 0 repeats the given order, and any other kind shows
 * its service fee dialog. Repeating stays on this screen for the current brand and otherwise hands
 * off to BrandsActivity.
 */
package app.order

import android.content.Intent
import android.view.View
import com.bumptech.glide.checkConnection
import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.ui.brands.BrandsActivity
import com.telvavik.deliveryguru.ui.order.OrderActivity
import dialogs.DialogBuilder
import dialogs.ButtonsOrientation as Orientation

class OrderClickListener(
    val activity: OrderActivity,
    val order: Order,
    val kind: Int
) : View.OnClickListener {

    /**
     * The view argument is never read, so OrderPresenter.repeatOrder can call this with null.
     */
    override fun onClick(view: View?) {
        when (kind) {
            0 -> repeatOrder()
            else -> showServiceFeeInfo()
        }
    }

    private fun repeatOrder() {
        val fromBrandsList =
            activity.intent.extras?.getBoolean("PARAM_FROM_BRANDS_LIST", false) ?: false

        // Only an order of the current brand that was not reached from the brands list stays here.
        // The (activity, order) constructor picks OrderTask's menu-item check, which runs only if
        // the connection check passes.
        if (!fromBrandsList && activity.presenter.brandsRepository.getBrandId() == order.brandId) {
            val dialogManager = activity.dialogManager
            val task: () -> Unit = OrderTask(activity, order)
            if (activity.checkConnection(dialogManager)) {
                task.invoke()
            }

        } else {
            val repeatOrderIntent = Intent(activity, BrandsActivity::class.java)
                .putExtra("PARAM_BRAND_ID", order.brandId)
                .putExtra("PARAM_REPEAT_ORDER_ID", order.id)
            // CLEAR_TOP with SINGLE_TOP reuses a BrandsActivity already in the task instead of
            // stacking a new one.
            activity.startActivity(
                repeatOrderIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
        }
    }

    private fun showServiceFeeInfo() {
        val dialogManager = activity.dialogManager
        val builder = DialogBuilder(activity)
        builder.orientation = Orientation.VERTICAL
        builder.iconRes = 2131165435
        builder.title = order.serviceFeeName
        builder.message = order.serviceFeeDescription
        builder.addButton(2131886581) { }
        dialogManager.show(builder.build())
    }
}
