/*
 * Reports an in-app purchase once its product details arrive. It merges the purchase JSON with
 * those details, then dispatches a stats event, sends a Firebase purchase event and records the
 * order ID. All three steps run only while the stored context reference still holds a context.
 */
package app.billing

import com.android.billingclient.api.Purchase
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.EventNames
import com.pelririx.android.stats.firebase.FirebaseKey
import com.pelririx.android.stats.logging.logd
import json.JsonBuilder
import org.json.JSONArray
import org.json.JSONObject

class InAppPurchaseDispatcher(
  private val purchaseJson: JSONObject,
  private val eventNames: EventNames,
  private val purchase: Purchase
)
  :(List<Any?>?) -> Unit {
  override fun invoke(productDetailsList: List<Any?>?) {
    if (productDetailsList == null) return
    // Several details become a deduplicated JSON array, while a single detail is stored directly.
    // For example, [A, A] gives the array [A], because size is checked before distinct runs.
    val details =
      if (productDetailsList.size > 1) {
        JSONArray(productDetailsList.distinct())
      } else {
        productDetailsList.distinct().first()
      }
    val purchaseUpdateJson =
      JsonBuilder {
        put("purchase", purchaseJson)
        put("details", details)
      }
    PurchaseManager.localPrefs.contextRef.get()?.let { context ->
      logd(InAppPurchaseLogMessage)
      PelririxStats.dispatchEvent(
        context,
        eventNames,
        mapOf(
          "billing-sdk" to PurchaseManager.version,
          "purchase-update" to purchaseUpdateJson
        )
      )

      PelririxStats.sendFirebaseEvent(FirebaseKey.IapPurchased.key)

      StatsUtils.insertIapEventFromOrderId(context, purchase.orderId)
    }
  }
}
