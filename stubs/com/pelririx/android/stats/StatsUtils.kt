/*
 * Replacement for the Pelririx stats SDK's order bookkeeping (outside code that can't be had
 * here): in-app order ids and subscriptions are kept in its own prefs, "pelririx_stats_orders".
 */
package com.pelririx.android.stats

import android.content.Context
import com.pelririx.android.stats.logging.logd

object StatsUtils {
    private const val IAP_ORDERS = "iap_orders"

    /** A subscription order: its base id and how many renewals stand behind it. */
    class SubEvent(val orderId: String, val renewal: Int)

    private fun prefs(context: Context) = context.getSharedPreferences("pelririx_stats_orders", Context.MODE_PRIVATE)

    private fun iapOrders(context: Context): Set<String> = prefs(context).getStringSet(IAP_ORDERS, null).orEmpty()

    /** A renewal's order id is its base id, "..", then the renewal's number: "GPA.1..2". */
    fun makeSubEventFromOrderId(orderId: String) =
        SubEvent(orderId.substringBefore(".."), orderId.substringAfter("..", "0").toIntOrNull() ?: 0)

    fun insertIapEventFromOrderId(context: Context, orderId: String) {
        prefs(context).edit().putStringSet(IAP_ORDERS, iapOrders(context) + orderId).apply()
        logd { "insertIapEventFromOrderId: $orderId kept" }
    }

    fun processSubEvent(context: Context, orderId: String) {
        val subEvent = makeSubEventFromOrderId(orderId)
        prefs(context).edit().putInt("sub_${subEvent.orderId}", subEvent.renewal).apply()
        logd { "processSubEvent: ${subEvent.orderId} renewal ${subEvent.renewal}" }
    }

    /** Forgets the kept in-app orders that are no longer active. */
    fun processCanceledPurchases(context: Context, purchaseIds: List<String>, subPurchaseIds: List<String>) {
        val kept = iapOrders(context)
        val canceled = kept - purchaseIds.toSet()
        canceled.forEach { logd { "processCanceledPurchases: $it canceled" } }
        prefs(context).edit().putStringSet(IAP_ORDERS, kept - canceled).apply()
    }
}
