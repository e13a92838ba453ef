/*
 * Handles the product details for one purchase history record. It wraps the record's purchase JSON
 * with the details and the SDK version, dispatches a stats event and clears the history-fetched
 * flag. After the last subscription record, it starts the in-app history query, so subscription
 * records are reported before in-app ones.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchaseHistoryRecord
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.events.EventNames
import json.JsonBuilder
import org.json.JSONArray
import org.json.JSONObject

class PurchaseHistoryRecordDispatcher(
  private val purchaseHistoryRecords: List<PurchaseHistoryRecord>,
  private val record: PurchaseHistoryRecord,
  private val skuType: String,
  private val purchaseJson: JSONObject,
  private val eventNames: EventNames
)
  : (List<Any?>?) -> Unit {
  override fun invoke(productDetailsList: List<Any?>?) {
    // Unlike the purchase dispatchers, a null list still dispatches, with null details.
    val details =
      if (productDetailsList != null) {
        if (productDetailsList.size > 1) {
          JSONArray(productDetailsList.distinct())
        } else {
          productDetailsList.distinct().first()
        }
      } else {
        null
      }
    val subRecordJson =
      JsonBuilder {
        put("billing-sdk", PurchaseManager.version)
        put("purchase", purchaseJson)
        put("details", details)
      }
    // True only for the last in-app record. Because of lastIndexOf, a record equal to the final
    // one also counts; for example, records [A, B, A] with record A give true.
    val inAppLastAfterSub =
      skuType == BillingClient.ProductType.INAPP &&
        purchaseHistoryRecords.lastIndexOf(record) == purchaseHistoryRecords.size - 1
    // dispatch event
    PurchaseManager.localPrefs.contextRef.get()?.let {
      PelririxStats.dispatchEvent(it, eventNames, mapOf("record" to subRecordJson), inAppLastAfterSub)
    }
    PurchaseManager.historyFetched = false
    // fetch past in app records
    if (skuType == BillingClient.ProductType.SUBS &&
      purchaseHistoryRecords.lastIndexOf(record) == purchaseHistoryRecords.size - 1
    ) {
      PurchaseManager.queryPurchaseHistory(BillingClient.ProductType.INAPP)
    }
  }
}
