/*
 * Handles the product details fetched for one active purchase by wrapping them into a
 * purchase-current payload and dispatching it as a stats event. For subscriptions, the last
 * purchase chains the in-app query; every other case clears currentFetched.
 */
package app.billing

import com.android.billingclient.api.BillingClient.ProductType.INAPP
import com.android.billingclient.api.BillingClient.ProductType.SUBS
import com.android.billingclient.api.Purchase
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.EventNames
import json.JsonBuilder
import org.json.JSONArray
import org.json.JSONObject

internal class PurchaseCurrentEventCallback(
    val purchaseActive: List<Purchase>, val purchase: Purchase, val skuType: String,
    val purchaseJson: JSONObject, val event: EventNames
) : (List<JSONObject>?) -> Unit {
    override fun invoke(productsJson: List<JSONObject>?) {

        // Null input stays null, and an empty list also yields null through firstOrNull.
        val details: Any? = productsJson?.distinct()?.run {
            when {
                productsJson.size > 1 -> JSONArray(this)
                else -> this.firstOrNull()
            }
        }

        val subJson = JsonBuilder().apply(PurchaseDetailsJsonInit(purchaseJson, details))

        // With three purchases, only the one at index 2 counts as last.
        val isLast = purchaseActive.lastIndexOf(purchase) == purchaseActive.size - 1

        if (skuType == SUBS && isLast) {
            PurchaseManager.queryPurchases(INAPP)
        } else {
            PurchaseManager.currentFetched = false
        }

        // pendingInit is true only for the final in-app purchase, and only while either fetch flag
        // is still false.
        val pendingInit = skuType == INAPP && isLast &&
            (!PurchaseManager.historyFetched || !PurchaseManager.currentFetched)

        // Without a live context, nothing is dispatched.
        val context = PurchaseManager.localPrefs.contextRef.get() ?: return

        PelririxStats.dispatchEvent(
            context,
            event,
            mapOf("purchase-current" to subJson),
            pendingInit
        )

        if (skuType == SUBS) {
            StatsUtils.processSubEvent(context, purchase.orderId)
        }
    }
}
