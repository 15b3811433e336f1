/*
 * Posts one notification per broadcast, after creating its channel on Android 8 and later.
 * Creating an existing channel again leaves its importance unchanged, so changing the importance
 * here does not affect devices where the channel already exists. The fixed NOTIFICATION_ID means
 * each new broadcast replaces the shown notification instead of adding another, and auto-cancel
 * removes it once tapped.
 */
package com.telvavik.deliveryguru.receivers.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.cart.CartActivity

/** The alarm set when a filled cart was left: reminds the user to finish the order and opens the cart. */
class OrderCompleteReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // Without a NotificationManager, the broadcast is dropped and nothing is posted.
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, context.getString(R.string.order_complete_title), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // Request code 0 and an equal intent give back the same PendingIntent each time; a
        // mutability flag such as FLAG_IMMUTABLE is mandatory from Android 12.
        val open = PendingIntent.getActivity(context, 0, Intent(context, CartActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_alert)
            .setContentTitle(context.getString(R.string.order_complete_title))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        private const val CHANNEL = "order_complete"
        private const val NOTIFICATION_ID = 100
    }
}
