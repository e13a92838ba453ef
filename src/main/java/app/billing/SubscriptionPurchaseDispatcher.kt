/*
 * Reports a subscription purchase once its product details arrive, merging the purchase JSON and
 * details into a stats event and then sending a Firebase subscription-start event. When no
 * subscription details come back, it looks the product up again as an in-app product. That result
 * goes to the in-app dispatcher, so this one entry point covers both product types.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.events.EventNames
import com.pelririx.android.stats.firebase.FirebaseKey
import com.pelririx.android.stats.logging.logd
import json.JsonBuilder
import org.json.JSONArray
import org.json.JSONObject

class SubscriptionPurchaseDispatcher(
  private val purchaseJson: JSONObject,
  private val eventNames: EventNames,
  private val purchase: Purchase
)
  : (List<Any?>?) -> Unit {
  override fun invoke(productDetailsList: List<Any?>?) {
    if (productDetailsList == null) return
    // A null list is dropped, but an empty one triggers the in-app lookup. That lookup reads
    // productId from the purchase JSON, and getString throws if the key is absent.
    if (productDetailsList.isEmpty()) {
      // no details found: look the product up as an in-app product
      PurchaseManager.fetchProductDetails(
        purchaseJson.getString("productId"),
        BillingClient.ProductType.INAPP,
        InAppPurchaseDispatcher(purchaseJson, eventNames, purchase)
      )
    } else {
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
      // The event is only dispatched while the stored context reference still holds a context;
      // otherwise nothing is logged or sent.
      PurchaseManager.localPrefs.contextRef.get()?.let { context ->
        logd(SubPurchasedLogMessage)
        PelririxStats.dispatchEvent(
          context,
          eventNames,
          mapOf(
            "billing-sdk" to PurchaseManager.version,
            "update-purchase" to purchaseUpdateJson
          )
        )

        PelririxStats.sendFirebaseEvent(FirebaseKey.SubStarted.key)
      }
    }
  }
}
